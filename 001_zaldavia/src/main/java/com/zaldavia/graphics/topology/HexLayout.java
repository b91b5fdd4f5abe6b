/*
 * Canvas that shows one wire-model node and up to six of its neighbours on a 5x5 grid of Hex
 * cells. Construction builds the grid, makes adjacent cells share corner HexPoints, gathers the
 * distinct points and edges, then registers paint, mouse and hover handlers. setNode fills the
 * center and neighbour slots and annotates the touching points and segments with interface and
 * connection data, and every paint recomputes geometry from the canvas width. A right-click on an
 * occupied cell offers recentring or browsing, and hovering over a busy point or segment opens a
 * popup that the next mouse move closes.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.topology.wireModel.WireModelConnection;
import com.zaldavia.topology.wireModel.WireModelNode;
import com.zaldavia.topology.wireModel.WireModelObjectWithConnections;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the HexLayout component for the wire model
 */
public class HexLayout extends Canvas implements PaintListener,MouseListener,MouseMoveListener, SelectionListener {
	
	/**
	 * The grid is LAYOUT_SIZE columns by LAYOUT_SIZE rows; each NODE_ point is a (column,row) cell
	 * that setNode uses as a fixed slot.
	 */
	public static final int LAYOUT_SIZE = 5;
	public static final Point NODE_CENTER = new Point(2,2);
	public static final Point NODE_NORTHWEST = new Point(1,0);
	public static final Point NODE_NORTHEAST = new Point(3,0);
	public static final Point NODE_WEST = new Point(0,2);
	public static final Point NODE_EAST = new Point(4,2);
	public static final Point NODE_SOUTHWEST = new Point(1,3);
	public static final Point NODE_SOUTHEAST = new Point(3,3);
	
	NFApp app;
	WireModelApp wireApp;
	/**
	 * Indexed [column][row]; createHexes fills every slot.
	 */
	Hex[][] hexes = new Hex[LAYOUT_SIZE][LAYOUT_SIZE];
	/**
	 * Distinct corner objects after sharing; a corner shared by several cells is one entry.
	 */
	HashSet<HexPoint> points = new HashSet<HexPoint>();
	ArrayList<HexSegment> segments = new ArrayList<HexSegment>();

	
	/**
	 * Cells currently holding the focused node and its neighbours; null when a slot is unused.
	 */
	Hex center;
	Hex northWest;
	Hex northEast;
	Hex west;
	Hex east;
	Hex southWest;
	Hex southEast;
	
	Menu hexMenu;
	MenuItem focusItem;
	MenuItem browseIPItem;
	
	Shell popup;
	
	public HexLayout(NFApp app,Composite parent, int style) {
		super(parent, style);
		this.app = app;
		// app must also be a WireModelApp, or this cast throws ClassCastException.
		wireApp = (WireModelApp)app;
		initialize();
	}
	
	private void initialize() {
		GridData data = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		setLayoutData(data);
		
		System.out.println("Initial bounds: "+getBounds());
		
		// Order matters: corners must be shared before they are collected, and segments are built
		// from the shared corners so a common edge is recorded once.
		createHexes();
		hookupNeighbors();
		collectPoints();
		initializeSegments();
		initializeMenus();
		
		// register for PAINT and MOUSE events
		addPaintListener(this); 
		addMouseListener(this);
		addMouseMoveListener(this);
		final HexLayout us = this;
		// Hover arrives as an untyped SWT event, so it is forwarded to handleHover.
		this.addListener(SWT.MouseHover, new Listener() {
			@Override
			public void handleEvent(Event e) {
				us.handleHover(e);
				
			}});
	}
	private void initializeMenus() {
		hexMenu = new Menu(this);
		focusItem = new MenuItem(hexMenu,SWT.NONE);
		focusItem.setText("Move to center");
		focusItem.addSelectionListener(this);
		browseIPItem = new MenuItem(hexMenu,SWT.NONE);
		browseIPItem.setText("Browse raw.csv data");
		browseIPItem.addSelectionListener(this);
	}
	private void createHexes() {
		for (int x=0;x<LAYOUT_SIZE;x++) {
			for (int y=0;y<LAYOUT_SIZE;y++) {
				hexes[x][y] = new Hex(x,y,Hex.TYPE_BLANK);
			}
		}
	}
	/**
	 * Links each cell to its neighbours and, for south, north-east and south-east, overwrites that
	 * neighbour's corner fields with this cell's corner objects, so both cells move and draw the
	 * same point.
	 */
	private void hookupNeighbors() {
		// north & south first
		for (int x=0;x<LAYOUT_SIZE;x++) {
			for (int y=0;y<LAYOUT_SIZE;y++) {
				Hex hex = hexes[x][y];
				if (hex==null) continue;
				// check north
				int thisY = y-1;
				if (thisY>=0) hex.north=hexes[x][thisY];
				// check south
				thisY = y+1;
				if (thisY<LAYOUT_SIZE) {
					Hex newHex = hexes[x][thisY]; 
					if (newHex != null) {
						hex.south = newHex;
						// The south cell's top edge is this cell's bottom edge.
						newHex.topLeft = hex.bottomLeft;
						newHex.topRight = hex.bottomRight;
					}
				}
			}
		}
		// now do the diagonal neighbours (even columns only)
		for (int x=0;x<LAYOUT_SIZE;x+=2) {
			for (int y=0;y<LAYOUT_SIZE;y++) {
				Hex hex = hexes[x][y];
				if (hex==null) continue;
				// check north west
				int thisX=x-1;
				int thisY=y-1;
				if (thisX>=0 && thisY>=0) hex.northWest=hexes[thisX][thisY];
				// check south west
				thisX = x-1;
				thisY = y;
				if (thisX>=0) hex.southWest=hexes[thisX][thisY];
				// check north east
				thisX = x+1;
				thisY = y-1;
				if (thisX<LAYOUT_SIZE && thisY>=0) {
					Hex newHex = hexes[thisX][thisY];
					if (newHex != null) {
						hex.northEast = newHex;
						// The north-east cell's left side meets this cell's upper-right edge.
						newHex.middleLeft = hex.topRight;
						newHex.bottomLeft = hex.middleRight;
					}
				}
				// check south east
				thisX = x+1;
				thisY = y;
				if (thisX<LAYOUT_SIZE) {
					Hex newHex = hexes[thisX][thisY];
					if (newHex!=null) {
						hex.southEast = newHex;
						// The south-east cell's top-left and middle-left corners become this
						// cell's middle-right and bottom-right.
						newHex.topLeft = hex.middleRight;
						newHex.middleLeft = hex.bottomRight;
					}
				}
			}
		}
		// now do the diagonal neighbours (odd columns only)
		for (int x=1;x<LAYOUT_SIZE;x+=2) {
			for (int y=0;y<LAYOUT_SIZE;y++) {
				Hex hex = hexes[x][y];
				if (hex==null) continue;
				// check north west
				int thisX=x-1;
				int thisY=y;
				if (thisX>=0) hex.northWest=hexes[thisX][thisY];
				// check south west
				thisX = x-1;
				thisY = y+1;
				if (thisX>=0 && thisY<LAYOUT_SIZE) hex.southWest=hexes[thisX][thisY];
				// check north east
				thisX = x+1;
				thisY = y;
				if (thisX<LAYOUT_SIZE) {
					Hex newHex = hexes[thisX][thisY];
					if (newHex != null) {
						hex.northEast = newHex;
						newHex.middleLeft = hex.topRight;
						newHex.bottomLeft = hex.middleRight;
					}
				}
				// check south east
				thisX = x+1;
				thisY = y+1;
				if (thisX<LAYOUT_SIZE && thisY<LAYOUT_SIZE) {
					Hex newHex = hexes[thisX][thisY];
					if (newHex!=null) {
						hex.southEast = newHex;
						newHex.topLeft = hex.middleRight;
						newHex.middleLeft = hex.bottomRight;
					}
				}
			}
		}	
	}
	/**
	 * Runs after hookupNeighbors, so a corner object shared by several cells is added once.
	 */
	private void collectPoints() {
		// collects all the intersections anchored to the points array
		for (int x=0;x<LAYOUT_SIZE;x++) {
			for (int y=0;y<LAYOUT_SIZE;y++) {
				Hex hex = hexes[x][y];
				if (hex==null) continue;
				points.add(hex.topLeft);
				points.add(hex.topRight);
				points.add(hex.middleRight);
				points.add(hex.bottomRight);
				points.add(hex.bottomLeft);
				points.add(hex.middleLeft);
			}
		}
	}
	private void initializeSegments() {
		for (int x=0;x<LAYOUT_SIZE;x++) {
			for (int y=0;y<LAYOUT_SIZE;y++) {
				Hex hex = hexes[x][y];
				if (hex==null) continue;
				// Each cell's six edges are offered clockwise, and an edge a neighbouring cell
				// already recorded, as judged by HexSegment.hasPoints, is skipped.
				if (!segmentExists(hex.topLeft,hex.topRight)) {
					HexSegment road = new HexSegment(hex.topLeft,hex.topRight);
					segments.add(road);
				}
				if (!segmentExists(hex.topRight,hex.middleRight)) {
					HexSegment road = new HexSegment(hex.topRight,hex.middleRight);
					segments.add(road);
				}
				if(!segmentExists(hex.middleRight,hex.bottomRight)) {
					HexSegment road = new HexSegment(hex.middleRight,hex.bottomRight);
					segments.add(road);
				}
				if(!segmentExists(hex.bottomRight,hex.bottomLeft)) {
					HexSegment road = new HexSegment(hex.bottomRight,hex.bottomLeft);
					segments.add(road);
				}
				if (!segmentExists(hex.bottomLeft,hex.middleLeft)) {
					HexSegment road = new HexSegment(hex.bottomLeft,hex.middleLeft);
					segments.add(road);
				}
				if (!segmentExists(hex.middleLeft,hex.topLeft)) {
					HexSegment road = new HexSegment(hex.middleLeft,hex.topLeft);
					segments.add(road);
				}
			}
		}
	}
	/**
	 * A linear scan, so building segments is quadratic in their number; it runs only once, from
	 * initialize.
	 */
	private boolean segmentExists(HexPoint p1,HexPoint p2) {
		for (int x=0;x<segments.size();x++) {
			HexSegment segment = segments.get(x);
			if (segment.hasPoints(p1, p2)) return true;
		}
		return false;
	}
	@Override
	public void paintControl(PaintEvent e) {
		// Sizes follow the current canvas width; HEIGHT is derived from it, not from the canvas
		// height.
		Rectangle rect = ((Canvas) e.widget).getBounds();
		Hex.calculateHexSize(rect.width,LAYOUT_SIZE);
		for (int x=0;x<LAYOUT_SIZE;x++) {
			for (int y=0;y<LAYOUT_SIZE;y++) {
				Hex hex = hexes[x][y];
				if (hex==null) continue;
				hex.calculatePoints();
				hex.draw(e.gc,e.display);
			}
		}
		// Segments are updated and drawn only after every cell has recomputed its corners, and
		// points come last, so edges lie over the fills and points over the edges.
		for (int x=0;x<segments.size();x++) {
			HexSegment segment = segments.get(x);
			segment.updateLocation();
			segment.draw(e.gc, e.display);
		}
		Iterator<HexPoint> list = points.iterator();
		while(list.hasNext()){
			HexPoint p = list.next();
			p.draw(e.gc,e.display);
		}
	}
	
	/**
	 * Each hit test returns the first match; points come in HashSet order, so overlapping points
	 * have no fixed winner.
	 */
	private HexSegment mouseInSegment(int mx,int my) {
		for (int x=0;x<segments.size();x++) {
			HexSegment s = segments.get(x);
			if (s.containsPoint(mx,my)) return s;
		}
		return null;
	}
	private HexPoint mouseInHexPoint(int mx,int my) {
		Iterator<HexPoint> list = points.iterator();
		while(list.hasNext()){
			HexPoint p = list.next();
			if (p.containsPoint(mx, my)) return p;
		}
		return null;
	}
	private Hex mouseInHex(int mx,int my) {
		for (int x=0;x<LAYOUT_SIZE;x++) {
			for (int y=0;y<LAYOUT_SIZE;y++) {
				Hex hex = hexes[x][y];
				// A cell matches only when it is occupied and the pointer is inside its top-edge
				// rectangle.
				if (hex.containsPoint(mx, my)) return hex;
			}
		}
		return null;
	}
	
	
	// MOUSE LISTENER INTERFACE METHODS
	
	private void showMenu(MouseEvent e) {
		// first determine that we clicked on a valid item
		HexPoint p = mouseInHexPoint(e.x,e.y);
		// A click on a point or segment wins over the cell beneath and leaves the menu unset.
		if (p!=null) {
			return;
		}
		HexSegment s = mouseInSegment(e.x,e.y);
		if (s!=null) {
			return;	
		}
		Hex h = this.mouseInHex(e.x,e.y);
		// Both items carry the same cell, so widgetSelected can read it from either.
		if( h!= null && h.occupied()) {
			focusItem.setData(h);
			browseIPItem.setData(h);
			setMenu(hexMenu);
		}
	}
	public void handleHover(Event e) {
		HexPoint p = mouseInHexPoint(e.x,e.y);
		// A point opens a popup only with more than one interface; otherwise the segment check
		// below still runs.
		if (p!=null && p.hasMultipleIntefaces()) {
			callPopUp(e,p.hoverText());
			return;
		}
		HexSegment s = mouseInSegment(e.x,e.y);
		if (s!=null) {
			if (s.numConnections()>1) callPopUp(e,s.hoverText());
		}
		
	}
	public void mouseMove(MouseEvent e) {
		// Any movement closes an open popup, so a popup lasts from a hover until the pointer
		// moves.
		if (popup==null) return;
		hidePopUp();
	}
	public void mouseUp(MouseEvent e) {
	}
	public void mouseDown(MouseEvent e) {
		// The menu is cleared on every press, so other buttons, or a right-click off an occupied
		// cell, leave no stale menu; only button 3 can attach it again.
		setMenu(null);
		if (e.button==3) showMenu(e);
	}
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		
	}
	
	public void clearAll() {
		// Only the seven slot cells can hold nodes, so only they are reset; Hex.setNode(null) also
		// clears their corner objects.
		hexes[NODE_CENTER.x][NODE_CENTER.y].setNode(null);
		hexes[NODE_NORTHWEST.x][NODE_NORTHWEST.y].setNode(null);
		hexes[NODE_NORTHEAST.x][NODE_NORTHEAST.y].setNode(null);
		hexes[NODE_SOUTHWEST.x][NODE_SOUTHWEST.y].setNode(null);
		hexes[NODE_SOUTHEAST.x][NODE_SOUTHEAST.y].setNode(null);
		hexes[NODE_WEST.x][NODE_WEST.y].setNode(null);
		hexes[NODE_EAST.x][NODE_EAST.y].setNode(null);
		// just need to clear each direct reference to start
		center = null;
		northWest = null;
		northEast = null;
		west = null;
		east = null;
		southWest = null;
		southEast = null;
	}
	/**
	 * Puts n in the center and its neighbours into slots in the order west, east, north-west,
	 * south-east, north-east, south-west, following the HashSet's iteration order, and ignores any
	 * beyond six. E.g. three neighbours fill west, east and north-west and leave the rest blank. n
	 * must be non-null, since its neighbour set is read directly.
	 */
	public void setNode(WireModelNode n) {
		clearAll(); // first time through there will be nothing as well, not errors
		center = hexes[NODE_CENTER.x][NODE_CENTER.y];
		center.setNode(n);
		HashSet<WireModelNode> neighbors = n.whoAmIConnectedTo();
		if (neighbors.size()>0) {
			int index=1;
			Iterator<WireModelNode> list = neighbors.iterator();
			while (list.hasNext()) {
				WireModelNode neighbor = list.next();
				if (1==index) {
					west = hexes[NODE_WEST.x][NODE_WEST.y];
					west.setNode(neighbor);
					setConnections(center,center.middleLeft,west,west.middleRight);
				} else if (2==index) {
					east= hexes[NODE_EAST.x][NODE_EAST.y];
					east.setNode(neighbor);
					setConnections(center,center.middleRight,east,east.middleLeft);
				} else if (3==index) {
					northWest = hexes[NODE_NORTHWEST.x][NODE_NORTHWEST.y];
					northWest.setNode(neighbor);
					setConnections(center,center.topLeft,northWest,northWest.bottomRight);
				} else if (4==index) {
					southEast = hexes[NODE_SOUTHEAST.x][NODE_SOUTHEAST.y];
					southEast.setNode(neighbor);
					setConnections(center,center.bottomRight,southEast,southEast.topLeft);
				} else if (5==index) {
					northEast = hexes[NODE_NORTHEAST.x][NODE_NORTHEAST.y];
					northEast.setNode(neighbor);
					setConnections(center,center.topRight,northEast,northEast.bottomLeft);
				} else if (6==index) {
					southWest=hexes[NODE_SOUTHWEST.x][NODE_SOUTHWEST.y];
					southWest.setNode(neighbor);
					setConnections(center,center.bottomLeft,southWest,southWest.topRight);
				}
				index++;
			}
		}
		// Repaint so the new types, labels and connection data show.
		redraw();
	}
	/**
	 * Both cells must already hold nodes. Interfaces at the center end go to hp1 and those at the
	 * far end to hp2, each set dropping duplicates; the segment between the two points, if
	 * segmentTo finds one, keeps both connection lists, whose entries correspond index by index.
	 */
	private void setConnections(Hex h1,HexPoint hp1,Hex h2,HexPoint hp2) {
		ArrayList<WireModelConnection> connections = h1.wireNode.connectionsTo(h2.wireNode);
		ArrayList<WireModelConnection> otherEnds = new ArrayList<WireModelConnection>();
		HashSet<WireModelObjectWithConnections> connectionInts = new HashSet<WireModelObjectWithConnections>();
		HashSet<WireModelObjectWithConnections> otherEndInts = new HashSet<WireModelObjectWithConnections>();
		Iterator<WireModelConnection> i = connections.iterator();
		while (i.hasNext()) {
			WireModelConnection c = i.next();
			connectionInts.add(c.getObject());
			otherEnds.add(c.otherEnd());
			otherEndInts.add(c.otherEnd().getObject());
		}
		hp1.setInterfaces(connectionInts);
		hp2.setInterfaces(otherEndInts);
		HexSegment s = hp1.segmentTo(hp2);
		if (s!=null){
			s.connectionsFromCenter = connections;
			s.connectionsOtherEnd = otherEnds;
		}
	}
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		// Recentres on the chosen cell's node, which rebuilds the whole layout.
		if (e.widget==focusItem) {
			Hex h = (Hex)focusItem.getData();
			setNode(h.wireNode);
			setMenu(null);
		}
		if (e.widget==browseIPItem) {
			// focusItem holds the same cell as browseIPItem, since showMenu sets both together.
			Hex h = (Hex)focusItem.getData();
			wireApp.browseIP(h.wireNode.getDiscoveryIP());
			setMenu(null);
		}
	}
	

	/**
	 * Does nothing when no popup is open or it is already disposed; otherwise closes it and clears
	 * the field so callPopUp can open another.
	 */
	private void hidePopUp() {
		if (popup==null || popup.isDisposed()) return;
		
		popup.close();
		popup = null;
	}
	
	private void callPopUp(Event e, String text) {
		// At most one popup at a time; further hovers are ignored until mouseMove closes it.
		if (popup!=null) return;
		
		// A borderless shell kept above other windows and sized to its label by pack.
		popup = new Shell(app.display,SWT.ON_TOP | SWT.NO_TRIM);
		popup.setLayout(new FillLayout());
		
	    Label image = new Label(popup, SWT.WRAP);
	    image.setText(text);
	      
	    popup.pack();
	    popup.open();
	    // refocus the parent
	    app.shell.forceFocus();
	    
	    // Screen position is the main shell's location plus this canvas's location in its parent
	    // plus the pointer offset within the canvas; focus has just been returned to the main
	    // shell.
	    popup.setLocation(app.shell.getLocation().x+this.getLocation().x+e.x,app.shell.getLocation().y+getLocation().y+e.y);
	}
	

	
}
