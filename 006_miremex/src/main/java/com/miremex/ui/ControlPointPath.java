/*
 * Describes a labeled path by its points and, optionally, by start, end and intermediate control
 * points, and writes it as text after the base element's own text. The constructor that takes a
 * list of doubles splits that list into points and leaves all control points null, so its output
 * never has the bracket group.
 */
package com.miremex.ui;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ControlPointPath extends LabeledElement {

	/**
	 * Start and end are written only as a pair; if either is null, neither is written.
	 */
	private final Point2D.Double startPoint;
	private final Point2D.Double endPoint;
	private final List<Point2D.Double> intermediatePoints;
	private final List<Point2D.Double> points;

	public ControlPointPath(int x, int y, String label, List<TextLiteral> lines, List<List<TextLiteral>> lineGroups, Point2D.Double startPoint, Point2D.Double endPoint, List<Point2D.Double> intermediatePoints, List<Point2D.Double> points) {
		super(x, y, label, lines, lineGroups);
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.intermediatePoints = intermediatePoints;
		this.points = points;
	}

	/**
	 * @param points all x coordinates followed by all y coordinates
	 */
	public ControlPointPath(int add_x, int add_y, String label, List<TextLiteral> lines, List<List<TextLiteral>> lineGroups, List<Double> points) {
		this(add_x, add_y, label, lines, lineGroups, null, null, null, toPoints(points));
	}

	/**
	 * Pairs the i-th value of the first half with the i-th value of the second half, e.g.
	 * [1,2,3,10,20,30] gives (1,10),(2,20),(3,30); with an odd size the last value is ignored.
	 */
	private static List<Point2D.Double> toPoints(List<Double> points) {
		int n = points.size()/2;
		List<Point2D.Double> list = new ArrayList<>(n);
		for(int i=0; i<n; i++)
			list.add(new Point2D.Double(points.get(i), points.get(n + i)));
		return list;
	}

	public String getLabel() {
		return label;
	}

	public Point2D.Double getStartPoint() {
		return startPoint;
	}

	public Point2D.Double getEndPoint() {
		return endPoint;
	}

	public List<Point2D.Double> getIntermediatePoints() {
		return intermediatePoints;
	}

	public List<Point2D.Double> getPoints() {
		return points;
	}

	/**
	 * Writes "(", then "[start-end,intermediates]," when a start/end pair or intermediate points
	 * exist, then the comma-separated points and ")"; e.g. only the points (1,2),(3,4) give
	 * "((1.0,2.0),(3.0,4.0))". The points list must be non-null because it is always iterated.
	 */
	@Override
	void appendTo(Set<ViewElement> done, StringBuilder rb) {
		super.appendTo(done, rb);
		rb.append('(');
		// Without this check an empty "[]," would be written for paths that have only plain
		// points.
		if(startPoint != null && endPoint != null || intermediatePoints != null) {
			rb.append('[');
			if(startPoint != null && endPoint != null) {
				appendPoint(startPoint, rb);
				rb.append('-');
				appendPoint(endPoint, rb);
				// The comma separates the pair from the intermediates only when both are present.
				if(intermediatePoints != null)
					rb.append(',');
			}
			if(intermediatePoints != null) {
				for(Iterator<Point2D.Double> i2 = intermediatePoints.iterator(); i2.hasNext(); ) {
					Point2D.Double point = i2.next(); 
					appendPoint(point, rb);
					if(i2.hasNext())
						rb.append(',');
				}
			}
			rb.append("],");
		}
		for(Iterator<Point2D.Double> i2 = points.iterator(); i2.hasNext(); ) {
			Point2D.Double point = i2.next(); 
			appendPoint(point, rb);
			if(i2.hasNext())
				rb.append(',');
		}
		rb.append(')');
	}

	/**
	 * Uses Java's double-to-string form, so whole numbers print with a trailing ".0".
	 */
	void appendPoint(Point2D.Double point, StringBuilder rb) {
		rb.append('(');
		rb.append(point.x);
		rb.append(',');
		rb.append(point.y);
		rb.append(')');
	}
}
