package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;

/**
 * Geometry helpers for connections and connectable elements.
 */
public class ConnectionGeometry {

	/**
	 * Returns distance from the connection point of an element to the element bounds in
	 * direction of angle.
	 *
	 * @param element some connectable {@link OMAbstractModelElement element}
	 * @param angle   direction of interest, [deg]
	 * @return distance value
	 */
	public static double getDistanceToBounds(IConnectable element, float angle) {
		// A shadow is measured as its parent element, so the parent must itself be an IConnectable
		// or this cast fails.
		if (element instanceof OMShadow) {
			element = (IConnectable) ((OMAbstractModelElement) element).getParent();
		}

		// These element kinds use a fixed distance whatever the angle.
		if (element instanceof OMAuxVariable) {
			return 7.0;
		}
		if (element instanceof OMParameter) {
			return 7.0;
		}

		if (element instanceof OMPlainVariable) {
			return 8.0;
		}
		if (element instanceof OMStockVariable) {

			double w = ((OMStockVariable) element).getWidth();
			double h = ((OMStockVariable) element).getHeight();
			double s = Math.sin(Math.toRadians((double) angle));
			double c = Math.cos(Math.toRadians((double) angle));

			// The ray from the centre leaves through a vertical side when h*|cos| > w*|sin|,
			// giving half the width over |cos|, and otherwise through a horizontal side, giving
			// half the height over |sin|. For w=40, h=20: at 0 deg it returns 20, at 90 deg it
			// returns 10. The result is truncated to a whole number.
			if (h * Math.abs(c) > w * Math.abs(s)) {
				return (int) Math.abs(0.5 * w / c);
			}
			return (int) Math.abs(0.5 * h / s);
		}
		if (element instanceof OMFlow) {
			return 12.0;
		}
		// Any other connectable has zero distance, so the connection ends exactly at its point.
		return 0.0;
	}

	/**
	 * Like {@link #getDistanceToBounds(IConnectable, float)} but takes into account connection shape
	 *
	 * @param element      some connectable {@link OMAbstractModelElement element}
	 * @param fromX        start x coordinate of connection
	 * @param fromY        start y coordinate of connection
	 * @param bendingAngle Angle of connection bending. Should be negative for clockwise
	 *                     bending and positive for counterclockwise bending
	 * @return distance value
	 */
	public static double getCurvedDistanceToBounds(
			IConnectable element, double fromX, double fromY, double bendingAngle) {
		OMAbstractGraphicalElement omElement = (OMAbstractGraphicalElement) element;
		// Only stocks, or shadows whose parent is a stock, get the bent-connection treatment.
		// Everything else falls through to the straight distance at angle 0, which ignores the
		// bending.
		if (element instanceof OMStockVariable
				|| (element instanceof OMShadow
				&& omElement.getParent() instanceof OMStockVariable)) {

			// Coordinates are shifted so the connection start is the origin. The circle around the
			// start through the stock centre (radius squared = delta) is intersected with the
			// stock's edges. The method returns the distance from the centre to the first crossing
			// found.
			double centerX = omElement.getX() - fromX;
			double centerY = omElement.getY() - fromY;
			OMStockVariable stock =
					element instanceof OMShadow
							? (OMStockVariable) omElement.getParent()
							: (OMStockVariable) element;
			double w = stock.getWidth();
			double h = stock.getHeight();
			double delta = centerX * centerX + centerY * centerY;

			double leftTop = centerX - w / 2;
			double rightTop = centerX + w / 2;
			double topLeft = centerY - h / 2;
			double bottomLeft = centerY + h / 2;

			// Edges are numbered 0 top, 1 right, 2 bottom, 3 left. The walk starts from the
			// quadrant of the centre relative to the start and steps clockwise or counterclockwise
			// by the bending sign. Only three edges are ever tried. With startCorner 1 the
			// clockwise order is 1, 2, 3 and the counterclockwise order is 0, 3, 2.
			for (int i = 0; i < 3; i++) {
				int edge;
				if (bendingAngle > 0) // counterclockwise
				{
					int startCorner =
							(centerX > 0) ? (centerY > 0 ? 2 : 1) : (centerY > 0 ? 3 : 0);
					edge = (3 - i + startCorner) % 4;
				} else {
					int startCorner =
							(centerX > 0) ? (centerY > 0 ? 2 : 1) : (centerY > 0 ? 3 : 0);
					edge = (i + startCorner) % 4;
				}
				double cy2, cx2;
				switch (edge) {
					case 0: // top
						cy2 = topLeft;
						cx2 = Math.sqrt(delta - cy2 * cy2) * Math.signum(centerX);
						// NaN means the circle does not reach this edge's line (delta < cy2*cy2),
						// so this edge is skipped.
						if (Double.isNaN(cx2)) {
							break;
						}
						// Both roots of the circle equation can lie on the edge; the one on the
						// same side as the centre is tried first.
						if (leftTop <= cx2 && cx2 <= rightTop) {
							return Math.hypot(centerX - cx2, h / 2);
						}
						if (leftTop <= -cx2 && -cx2 <= rightTop) {
							return Math.hypot(centerX + cx2, h / 2);
						}
						break;
					case 2: // bottom
						cy2 = bottomLeft;
						cx2 = Math.sqrt(delta - cy2 * cy2) * Math.signum(centerX);
						if (Double.isNaN(cx2)) {
							break;
						}
						if (leftTop <= cx2 && cx2 <= rightTop) {
							return Math.hypot(centerX - cx2, h / 2);
						}
						if (leftTop <= -cx2 && -cx2 <= rightTop) {
							return Math.hypot(centerX + cx2, h / 2);
						}
						break;
					case 1: // right
						cx2 = rightTop;
						cy2 = Math.sqrt(delta - cx2 * cx2) * Math.signum(centerY);
						if (Double.isNaN(cy2)) {
							break;
						}
						if (topLeft <= cy2 && cy2 <= bottomLeft) {
							return Math.hypot(w / 2, centerY - cy2);
						}
						if (topLeft <= -cy2 && -cy2 <= bottomLeft) {
							return Math.hypot(w / 2, centerY + cy2);
						}
						break;
					case 3: // left
						cx2 = leftTop;
						cy2 = Math.sqrt(delta - cx2 * cx2) * Math.signum(centerY);
						if (Double.isNaN(cy2)) {
							break;
						}
						if (topLeft <= cy2 && cy2 <= bottomLeft) {
							return Math.hypot(w / 2, centerY - cy2);
						}
						if (topLeft <= -cy2 && -cy2 <= bottomLeft) {
							return Math.hypot(w / 2, centerY + cy2);
						}
						break;
				}
			}
			// fallback when no edge intersection was found
			return 10.0;
		}
		if (element instanceof OMShadow) {
			element = (IConnectable) omElement.getParent();
		}
		return getDistanceToBounds(element, 0);
	}

	/**
	 * Returns a <code>GPoint</code> that represents a point from <code>flow</code> specified by
	 * <code>index</code>.
	 *
	 * <p>If <code>index</code> equals to 0 and source is specified, or <code>index</code> equals
	 * to the point list's last index and target is specified, the point is moved to the
	 * connection point of that connectable.
	 *
	 * <p>Otherwise the point located at <code>index</code> will be returned.
	 */
	public static GPoint getPoint(OMFlow flow, GPoint point, int index, OMPointList pointList) {
		// The point is first overwritten from the list. Only the first and last indices are then
		// replaced by the attached element's connection point. With a single-point list, index 0
		// takes only the source branch.
		pointList.get(point, index);
		if (index == 0) {
			if (flow.getSource() != null) {
				// it is in relative coords
				point.translate((int) flow.getX(), (int) flow.getY());
				findConnectablePoint(flow.getSource(), point);
				point.translate((int) -flow.getX(), (int) -flow.getY());
			}
		} else if (index == pointList.size() - 1) {
			if (flow.getTarget() != null) {
				// it is in relative coords
				point.translate((int) flow.getX(), (int) flow.getY());
				findConnectablePoint(flow.getTarget(), point);
				point.translate((int) -flow.getX(), (int) -flow.getY());
			}
		}
		return point;
	}

	/**
	 * Calculates position of connectable point in absolute coordinates.
	 */
	public static void findConnectablePoint(IConnectable element, GPoint point) {
		// These kinds connect at their own x, y position.
		if (element instanceof OMPort
				|| element instanceof OMEntryPoint
				|| element instanceof OMStockVariable
				|| element instanceof OMAuxVariable
				|| element instanceof OMParameter
				|| element instanceof OMPlainVariable
				|| element instanceof OMShadow) {
			OMAbstractGraphicalElement omElement = (OMAbstractGraphicalElement) element;
			point.setLocation((int) omElement.getX(), (int) omElement.getY());
			return;
		}
		if (element instanceof OMFlow) {
			getFlowValveLocation((OMFlow) element, point);
			return;
		}
		if (element instanceof OMEmbeddedConnectableReference) {
			OMEmbeddedConnectableReference reference = (OMEmbeddedConnectableReference) element;
			OMEmbeddedObject embeddedObject = reference.getEmbeddedObject();

			// An unresolved reference falls back to the embedded object's own position and logs to
			// standard error.
			if (!reference.isResolved() || !embeddedObject.getAocReference().isResolved()) {
				System.err.println(".findConnectablePoint: Reference is not resolved");
				point.setLocation((int) embeddedObject.getX(), (int) embeddedObject.getY());
				return;
			}

			OMActiveObjectClass aoc = (OMActiveObjectClass) embeddedObject.getAocReference().getElement();
			// The offset below is read from point as it stands after this call, before the
			// recursive call overwrites it. A null result falls back to the embedded object's
			// position.
			GPoint iconLocation = ElementPlacement.getIconLocation(aoc, point);
			if (iconLocation == null) {
				point.setLocation(
						(int) embeddedObject.getX(),
						(int) embeddedObject.getY());
				return;
			}
			// The offset moves the item's position from the class's coordinates into the embedding
			// coordinates. With the icon at (100,50), the embedded object at (300,200) and the
			// item at (110,60), the result is (310,210).
			int x = -point.x + (int) embeddedObject.getX();
			int y = -point.y + (int) embeddedObject.getY();
			findConnectablePoint(((OMEmbeddedConnectableReference) element).getItem(), point);
			point.translate(x, y);
		}
	}

	/**
	 * Returns location of a valve for the specified flow in absolute coordinates.
	 */
	public static void getFlowValveLocation(OMFlow flowInstance, GPoint point) {
		// The valve is the point at the valve index, shifted from flow-relative to absolute
		// coordinates.
		flowInstance.getPointList().get(point, flowInstance.getValveIndex());
		point.translate((int) flowInstance.getX(), (int) flowInstance.getY());
	}

	/**
	 * Rotate points around origin for specified angle
	 *
	 * @param angle  rotating angle, [deg]
	 */
	public static void rotatePoints(double[] points, float angle, double originX, double originY) {
		// Points are x, y pairs, so an odd-length array throws on the last x. A zero angle leaves
		// the array untouched. Rotating (1,0) about the origin by 90 gives about (0,1).
		if (angle != 0) {
			for (int i = 0; i < points.length; i += 2) {
				double x = points[i] - originX;
				double y = points[i + 1] - originY;
				double theta = Math.atan2(y, x);
				theta += Math.toRadians(angle);
				double r = Math.sqrt(x * x + y * y);
				points[i] = originX + r * Math.cos(theta);
				points[i + 1] = originY + r * Math.sin(theta);
			}
		}
	}
}
