/*
 * Expression node that owns a ControlPointPath built from its position plus the given end and
 * control points; text output and geometry come from that path.
 */
package com.miremex.ui;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Set;

public class CurveNode extends ExpressionNode {
	private final ControlPointPath curve;

	public CurveNode(int x, int y, Point2D.Double startPoint, Point2D.Double endPoint, List<Point2D.Double> startPoints, List<Point2D.Double> endPoints) {
		super(x, y);

		curve = new ControlPointPath(x, y, null, null, null,
				startPoint, endPoint, startPoints, endPoints);
		curve.setParent(this);
	}

	/**
	 * Start and end are swapped relative to the path: this returns the path's end point, and
	 * getEndPoint returns its start.
	 */
	public Point2D.Double getStartPoint() {
		return curve.getEndPoint();
	}

	public Point2D.Double getEndPoint() {
		return curve.getStartPoint();
	}

	public List<Point2D.Double> getFirstControls() {
		return curve.getPoints();
	}

	public List<Point2D.Double> getSecondControls() {
		return curve.getIntermediatePoints();
	}

	@Override
	void appendTo(Set<ViewElement> holder, StringBuilder appendable) {
		curve.appendTo(holder, appendable);
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}

	public ControlPointPath getGeometry() {
		return curve;
	}
}
