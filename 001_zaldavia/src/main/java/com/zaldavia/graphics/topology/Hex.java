/*
 * Models one cell of a hexagon grid drawn on an SWT canvas. A cell holds a column/row position,
 * six corner HexPoints, links to up to six neighbours, and an optional WireModelNode that sets its
 * fill colour and label. Sizes live in static fields shared by every cell, so calculateHexSize
 * must run before calculatePoints, and calculatePoints must run before draw or a hit test reads
 * the polygon, label anchor or bounds. setNode derives the type from the node's router and bridge
 * flags, and a null node blanks the cell and resets its corners.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.topology.wireModel.WireModelNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * This is the implementation of the individual hexagons (objects)
 * used in the hexagon layout screen.
 */
public class Hex {
	
	static public final Integer TYPE_BLANK = 1;
	static public final Integer TYPE_ROUTER = 10;
	static public final Integer TYPE_SWITCH = 11;
	static public final Integer TYPE_RTSW = 12;
	static public final Integer TYPE_HOST = 13;
	static public final Integer TYPE_OTHER = 14;
	
	// SWT system color ids
	static public final Integer COLOR_ROUTER = SWT.COLOR_BLUE;
	static public final Integer COLOR_SWITCH = SWT.COLOR_GREEN;
	static public final Integer COLOR_RTSW = SWT.COLOR_GRAY;
	static public final Integer COLOR_HOST = SWT.COLOR_YELLOW;
	static public final Integer COLOR_OTHER = SWT.COLOR_RED;
	static public final int TEXT_HEIGHT = 15;
	
	static public double WIDTH_PERCENT = 1.0;
	/**
	 * Height as a fraction of WIDTH_LONG; calculateHexSize truncates the product, e.g. 124 * 0.87
	 * = 107.88 gives HEIGHT 107.
	 */
	static public double HEIGHT_PERCENT = .87;
	
	/**
	 * Pixel sizes shared by every Hex, 0 until calculateHexSize runs; WIDTH_SHORT is the flat top
	 * edge, WIDTH_LONG the corner-to-corner width (quarter + short + quarter), WIDTH_QUARTER the
	 * horizontal run of each slanted edge.
	 */
	static public int WIDTH_LONG = 0;
	static public int WIDTH_SHORT = 0;
	static public int WIDTH_QUARTER = 0;
	static public int HEIGHT = 0;
	
	int column;
	int row;
	/**
	 * Filled by calculatePoints as x,y pairs clockwise from top-left, the flat layout SWT polygon
	 * calls expect.
	 */
	int[] pointArray;
	int[] pointCenter;
	Rectangle bounds;
	
	/**
	 * HexLayout replaces some of these with a neighbour's instances so adjacent cells share
	 * corners; calculatePoints moves whichever objects are held at the time.
	 */
	HexPoint topLeft;
	HexPoint topRight;
	HexPoint middleRight;
	HexPoint bottomRight;
	HexPoint bottomLeft;
	HexPoint middleLeft;
	
	Hex north;
	Hex south;
	Hex northEast;
	Hex northWest;
	Hex southEast;
	Hex southWest;
	
	WireModelNode wireNode;
	Integer type;

	public Hex(int x, int y, Integer type) {
		column = x;
		row = y;
		this.type = type;
		topLeft = new HexPoint();
		topRight = new HexPoint();
		middleRight = new HexPoint();
		bottomRight = new HexPoint();
		bottomLeft = new HexPoint();
		middleLeft = new HexPoint();
	}
	
	/**
	 * Columns advance by 1.5 short widths, so n columns span (n-1)*1.5 + 2 short widths, which
	 * equals numLong*2+numShort. For width 500 and boardSize 5: even 4, numLong 3, numShort 2,
	 * WIDTH_SHORT 500/8 = 62, WIDTH_LONG 124, WIDTH_QUARTER 31, HEIGHT 107, point radius 8, owner
	 * radius 13.
	 */
	static public void calculateHexSize(int containerWidth,int boardSize){
		int even = boardSize-1;// 5->4
		int numLong = even/2+1;
		int numShort = numLong-1;
		WIDTH_SHORT = containerWidth/(numLong*2+numShort);
		WIDTH_LONG = WIDTH_SHORT*2;
		WIDTH_QUARTER = WIDTH_SHORT/2;
		HEIGHT = (int)(WIDTH_LONG*HEIGHT_PERCENT);
		HexPoint.RADIUS = WIDTH_SHORT/7;
		HexPoint.RADIUS_OWNER=HexPoint.RADIUS+5;
	}
	
	public void calculatePoints() {
		pointArray = new int[12];
		// Each column steps WIDTH_SHORT + WIDTH_QUARTER so slanted edges meet, and odd columns sit
		// half a HEIGHT lower; with the sizes above, column 1 row 0 starts at x = 93 + 31 = 124, y
		// = 0 + 53.
		pointArray[0] = column * (WIDTH_SHORT + WIDTH_QUARTER) + WIDTH_QUARTER;
		pointArray[1] = row * HEIGHT + columnOffset();
		topLeft.updateLocation( pointArray[0], pointArray[1]);
		
		pointArray[2] = pointArray[0] + WIDTH_SHORT;
		pointArray[3] = pointArray[1];
		topRight.updateLocation( pointArray[2], pointArray[3]);
		
		pointArray[4] = pointArray[2] + WIDTH_QUARTER;
		pointArray[5] = pointArray[3] + HEIGHT / 2;
		middleRight.updateLocation( pointArray[4], pointArray[5]);
		
		pointArray[6] = pointArray[2];
		pointArray[7] = pointArray[3] + HEIGHT;
		bottomRight.updateLocation( pointArray[6], pointArray[7]);
		
		pointArray[8] = pointArray[0];
		pointArray[9] = pointArray[7];
		bottomLeft.updateLocation( pointArray[8], pointArray[9]);
		
		pointArray[10] = pointArray[0] - WIDTH_QUARTER;
		pointArray[11] = pointArray[5];
		middleLeft.updateLocation( pointArray[10], pointArray[11]);
		
		pointCenter = new int[2];
		// Label anchor: the horizontal center (top-left plus a quarter) shifted 35 pixels left,
		// one text line above the middle row, so draw's two lines straddle the middle.
		pointCenter[0] = pointArray[0] +WIDTH_QUARTER-35;
		pointCenter[1] = pointArray[11] -TEXT_HEIGHT;
		
		// The hit box covers only the rectangle under the flat top edge, not the side triangles.
		bounds = new Rectangle(pointArray[0],pointArray[1],WIDTH_SHORT,HEIGHT);
	}
	private int columnOffset() {
		if (column % 2 == 0) return 0;
		return HEIGHT / 2;
	}
	public void draw(GC gc, Display display) {
		
		gc.setLineWidth(1);
		// Blank or unknown types return before drawing, so empty cells are invisible; every drawn
		// type needs wireNode set, since the label lines dereference it.
		if (TYPE_ROUTER==type) gc.setBackground(display.getSystemColor(COLOR_ROUTER)); 
		else if (TYPE_SWITCH==type) gc.setBackground(display.getSystemColor(COLOR_SWITCH));
		else if (TYPE_RTSW==type) gc.setBackground(display.getSystemColor(COLOR_RTSW));
		else if (TYPE_HOST==type) gc.setBackground(display.getSystemColor(COLOR_HOST));
		else if (TYPE_OTHER==type) gc.setBackground(display.getSystemColor(COLOR_OTHER));
		else return;
		gc.drawPolygon(pointArray);
		gc.fillPolygon(pointArray);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.drawText(wireNode.getDiscoveryIP(), pointCenter[0], pointCenter[1]);
		String text = wireNode.getSysName();
		if (text==null || text.length()==0)text="none";
		gc.drawText(text,pointCenter[0],pointCenter[1]+TEXT_HEIGHT);
	}
	
	/**
	 * Corner objects may be shared with neighbours, so clearing them here also clears those
	 * neighbours' corners.
	 */
	private void clearAll() {
		type = TYPE_BLANK;
		topLeft.clearAll();
		topRight.clearAll();
		middleRight.clearAll();
		bottomRight.clearAll();
		bottomLeft.clearAll();
		middleLeft.clearAll();
	}
	public void setNode(WireModelNode n) {
		wireNode = n;
		if (n==null) {
			clearAll();
			return;
		}
		// A node that is both router and bridge gets TYPE_RTSW; TYPE_HOST is never chosen here.
		if (wireNode.isRouter() && wireNode.isBridge()) type = TYPE_RTSW;
		else if (wireNode.isRouter()) type = TYPE_ROUTER;
		else if (wireNode.isBridge()) type = TYPE_SWITCH;
		else type = TYPE_OTHER;
	}
	
	/* Intersection function methods */
	public boolean occupied() {
		if (wireNode!=null) return true; else return false;
	}
	
	/**
	 * Empty cells never match, so bounds, which is null until calculatePoints runs, is read only
	 * for occupied cells.
	 */
	public boolean containsPoint(int x,int y) {
		if (!occupied()) return false;
		return bounds.contains(x, y);
	}
}
