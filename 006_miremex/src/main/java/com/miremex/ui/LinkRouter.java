package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;

/**
 * Bends a link so that it passes a point of the sketch.
 */
final class LinkRouter {
	private LinkRouter() {
	}

	/**
	 * The link's bend becomes the distance of the pivot from the straight line between the ends,
	 * relative to that line's length (positive to its left, 0 on it). buf receives the source,
	 * pivot and target coordinates.
	 */
	static void routeLink(OMLink link, OMAbstractGraphicalElement source, int pivotX, int pivotY,
			OMAbstractGraphicalElement target, double[] buf) {
		buf[0] = source.getX();
		buf[1] = source.getY();
		buf[2] = pivotX;
		buf[3] = pivotY;
		buf[4] = target.getX();
		buf[5] = target.getY();
		double dx = buf[4] - buf[0];
		double dy = buf[5] - buf[1];
		double length2 = dx * dx + dy * dy;
		double cross = dx * (buf[3] - buf[1]) - dy * (buf[2] - buf[0]);
		link.setBend(length2 == 0 ? 0 : -cross / length2);
		link.setX(buf[0]);
		link.setY(buf[1]);
	}
}
