/*
 * Axis-aligned rectangle given by its min and max corners; it is mutable through setters, so code
 * such as GeometryUtils.transformBounds can rewrite it in place, and copy() gives an independent
 * one. The tests count points on the edges as inside.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;

public class BoundingBox {
	private double minX, minY, maxX, maxY;

	public BoundingBox(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public double getMinX() {
		return this.minX;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public double getMinY() {
		return this.minY;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public double getMaxX() {
		return this.maxX;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public double getMaxY() {
		return this.maxY;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}

	/**
	 * Takes the point's x and y as the min corner and extends by its width and height, e.g. x=10,
	 * y=5, width 20, height 8 gives ((10.0, 5.0),(30.0, 13.0)).
	 */
	public static BoundingBox fromNavigationPoint(INavigationPoint point) {
		return new BoundingBox(point.getX(), point.getY(), point.getX() + point.getWidth(), point.getY() + point.getHeight());
	}

	public BoundingBox copy() {
		return new BoundingBox(minX, minY, maxX, maxY);
	}

	@Override
	public String toString() {
		return String.format("((%s, %s),(%s, %s))", minX, minY, maxX, maxY);
	}

	/**
	 * Compares the square that encloses the circle, not the true distance: box (0,0)-(10,10) and a
	 * circle at (12,12) with radius 2.5 give true, because 9.5 <= 10 on both axes.
	 */
	public boolean overlapsCircle(double cx, double cy, double radius) {
		if (cx + radius >= minX && cx - radius <= maxX && cy + radius >= minY && cy - radius <= maxY) {
			return true;
		}
		return false;
	}

	public boolean contains(double x, double y) {
		if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
			return true;
		}
		return false;
	}	
}
