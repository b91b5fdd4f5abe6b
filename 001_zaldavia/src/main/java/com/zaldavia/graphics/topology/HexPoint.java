package com.zaldavia.graphics.topology;

import com.zaldavia.topology.wireModel.WireModelObjectWithConnections;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * A point of the hex layout.<br>
 * One HexPoint exists at the center.<br>
 * Other HexPoints exist at the terminating ends of this point's edges.
 */
public class HexPoint {

	/**
	 * Shared by every point; both must be set before updateLocation, or before setInterfaces on a
	 * point that has a location, since setBounds reads them. RADIUS sizes points without
	 * interfaces and RADIUS_OWNER sizes points that have them.
	 */
	public static int RADIUS;
	public static int RADIUS_OWNER;

	// Segments that touch this point.
	// The x/y locations on the edge are not set here.
	ArrayList<HexSegment> segments;
	Point center;
	Rectangle bounds;

	// This is a list of all the WireModel interfaces that appear at the point
	// At center, there can be multiple interfaces (or none)
	private HashSet<WireModelObjectWithConnections> wireInts;

	public HexPoint() {
		segments = new ArrayList<HexSegment>();
	}

	public void updateLocation(int x, int y) {
		// An unchanged location keeps the current bounds; the first call always builds them.
		if (center != null) {
			if (center.x == x && center.y == y) {
				return;
			}
		}
		center = new Point(x,y);
		setBounds();
	}

	/**
	 * Method populated.
	 * 
	 * However, just because a point is not populated does not mean that it
	 * does not have segment that are populated - ie this point connecting two sections that
	 * appear on self-paths from center.
	 * 
	 * @return boolean
	 */
	public boolean populated() {
		// An empty set counts as not populated.
		if (wireInts != null && !wireInts.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Method hasMultipleIntefaces.
	 * @return boolean
	 */
	public boolean hasMultipleIntefaces() {
		if (wireInts != null && wireInts.size() > 1) {
			return true;
		} return false;
	}

	/**
	 * Needs center set. With RADIUS 8 at (100,50) the bounds are x 92, y 42, 16 by 16.
	 */
	private void setBounds() {
		if (! populated() ) {
			bounds = new Rectangle(center.x-RADIUS,center.y-RADIUS,RADIUS*2,RADIUS*2);
		} else {
			bounds = new Rectangle(center.x-RADIUS_OWNER,center.y-RADIUS_OWNER,RADIUS_OWNER*2,RADIUS_OWNER*2);
		}
	}

	/**
	 * Method draw.
	 * @param gc GC
	 * @param display Display
	 */
	public void draw(GC gc,Display display) {
		if (center == null || ! populated() ) {
			return;
		}
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillOval(bounds.x, bounds.y, bounds.width,bounds.height);
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(2);
		gc.drawOval(bounds.x, bounds.y, bounds.width,bounds.height);
		// Several interfaces show their count, such as "(3)"; a single one shows its ifIndex.
		if (wireInts.size() > 1) {
			gc.drawText("("+wireInts.size()+")", center.x-6, center.y-10);
		} else {
			gc.drawText(""+wireInts.iterator().next().getIfIndex(), center.x-6, center.y-10);
		}
	}

	/**
	 * Method containsPoint.
	 * @param x int
	 * @param y int
	 * @return boolean
	 */
	public boolean containsPoint(int x,int y) {
		// Needs bounds, so updateLocation must have been called first.
		return bounds.contains(x,y);
	}

	/**
	 * Method setInterfaces.
	 * @param s HashSet<WireModelObjectWithConnections>
	 */
	public void setInterfaces(HashSet<WireModelObjectWithConnections> s) {
		// A null set keeps the current interfaces; only clearAll sets them back to null.
		if (s == null) {
			return;
		}
		wireInts = s;
		// Before the first paint the point has no location yet; updateLocation sizes it then.
		if (center != null)
			setBounds();
	}

	/**
	 * Method segmentTo.
	 * @param otherEnd HexPoint
	 * @return HexSegment
	 */
	public HexSegment segmentTo(HexPoint otherEnd) {
		if (otherEnd == null) {
			return null;
		}
		HexSegment s;
		// hasPoints matches either direction, and the first matching segment wins.
		for (int x=0;x<segments.size();x++) {
			s = segments.get(x);
			if (s.hasPoints(this,otherEnd)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Method clearAll.
	 */
	public void clearAll() {
		wireInts = null;
		HexSegment s;
		for (int x=0;x<segments.size();x++) {
			s = segments.get(x);
			s.connectionsFromCenter = null;
			s.connectionsOtherEnd = null;
		}
	}

	/**
	 * Needs interfaces set. Lists one ifIndex per line, between a leading newline and two trailing
	 * spaces.
	 */
	public String hoverText() {
		String res = "\n";
		Iterator<WireModelObjectWithConnections> list = wireInts.iterator();
		WireModelObjectWithConnections wmo;
		while (list.hasNext()) {
			wmo = list.next();
			res += wmo.getIfIndex();
			res += "\n";
		}
		res += "  ";
		return res;
	}
}
