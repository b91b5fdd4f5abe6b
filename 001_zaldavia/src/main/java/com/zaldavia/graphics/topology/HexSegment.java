/*
 * An edge of the hex layout joining two HexPoints. The constructor adds the segment to both
 * points' segment lists. updateLocation derives a hit box from the two centers. draw strokes the
 * line, thicker when connectionsFromCenter holds entries, and adds a yellow type label when it
 * holds exactly one. Both points need a center before updateLocation or draw, and containsPoint
 * and the label read bounds, so updateLocation must run first.
 */
package com.zaldavia.graphics.topology;

import com.zaldavia.topology.wireModel.WireModelConnection;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class HexSegment {

	HexPoint p1;
	HexPoint p2;
	Rectangle bounds;

	ArrayList<WireModelConnection> connectionsFromCenter;
	ArrayList<WireModelConnection> connectionsOtherEnd;

	public HexSegment(HexPoint p1,HexPoint p2) {
		this.p1 = p1;
		this.p2 = p2;
		p1.segments.add(this);
		p2.segments.add(this);
	}

	/**
	 * The order of the ends does not matter, and the points are compared by identity, not by
	 * equals.
	 */
	public boolean hasPoints(HexPoint p1,HexPoint p2) {
		if (this.p1 == p1 && this.p2 == p2) {
			return true;
		}
		if (this.p1 == p2 && this.p2 == p1) {
			return true;
		}
		return false;
	}

	public void updateLocation() {
		HexPoint mostLeft;
		HexPoint mostRight;
		if (p1.center.x < p2.center.x) {
			mostLeft = p1;
			mostRight = p2;
		} else {
			mostLeft = p2;
			mostRight = p1;
		}
		HexPoint mostUp;
		HexPoint mostDown;
		if (p1.center.y < p2.center.y) {
			mostUp = p1;
			mostDown = p2;
		} else {
			mostUp = p2;
			mostDown = p1;
		}
		// Example: centers (100,50) and (200,55) give a height of 5, which is under the 20
		// minimum, so the box starts at y 40 with height 20: Rectangle(100,40,100,20). The minimum
		// keeps near-horizontal segments clickable.
		int startY = mostUp.center.y;
		int upDownDiff = mostDown.center.y-mostUp.center.y;
		if (upDownDiff < 20) {
			startY = startY-10;
			upDownDiff = 20;
		}
		
		bounds = new Rectangle(mostLeft.center.x,startY,mostRight.center.x-mostLeft.center.x,upDownDiff);
	}

	public boolean containsPoint(int x,int y) {
		// Segments without connections never report a hit, so pointer lookups only find populated
		// ones.
		if (! hasConnections() ) {
			return false;
		}
		return bounds.contains(x,y);
	}

	public void draw(GC gc,Display display) {
		if (p1 == null || p2 == null) {
			return;
		}
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(1);
		if (hasConnections()) {
			gc.setLineWidth(5);
		}
		gc.drawLine(p1.center.x, p1.center.y, p2.center.x, p2.center.y);
		if (numConnections() == 1) {
			gc.setBackground(display.getSystemColor(SWT.COLOR_YELLOW));
			gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			gc.setLineWidth(1);
			// The label is placed at the middle of bounds, moved left 5 and up 6 pixels.
			gc.drawText(connectionsFromCenter.get(0).getType(), bounds.x+(bounds.width/2)-5, bounds.y+(bounds.height/2)-6);
		}
	}

	/**
	 * Method otherEndFrom.
	 * @param oneEnd HexPoint
	 * @return HexPoint
	 */
	public HexPoint otherEndFrom(HexPoint oneEnd) {
		if (oneEnd == null) {
			return null;
		}
		if (p1 == oneEnd) {
			return p2;
		} else if (p2 == oneEnd) {
			return p1;
		} return null;
	}

	/**
	 * Method hasConnections.
	 * @return boolean
	 */
	public boolean hasConnections() {
		if (connectionsFromCenter == null) {
			return false;
		} if (connectionsFromCenter.size() > 0) {
			return true;
		} return false;
	}

	/**
	 * Only connectionsFromCenter is counted; connectionsOtherEnd is not read anywhere in this
	 * class.
	 */
	public int numConnections() {
		if (connectionsFromCenter == null) {
			return 0;
		}
		return connectionsFromCenter.size();
	}

	/**
	 * Lists the connections that start from the center side of this segment, one per line.
	 */
	public String hoverText() {
		String res = "\n";
		Iterator<WireModelConnection> list = connectionsFromCenter.iterator();
		WireModelConnection c;
		while (list.hasNext()) {
			c = list.next();
			res += c.toString();
			res += "\n";
		}
		res += "  ";
		return res;
	}

}
