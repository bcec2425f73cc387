/*
 * Holds an axis-aligned rectangle as two mutable corner points, min and max, which set resets in
 * place. Width, height and the contains tests read the corners as stored, while lowerX, lowerY,
 * upperX and upperY order each pair. With min.x 5 and max.x 2, lowerX is 2, upperX is 5, getWidth
 * is -3 and containsX(3) is false.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

final class CellBounds implements Serializable {

    private static final long serialVersionUID = 1L;
    private PedPoint2D min;
	private PedPoint2D max;

	CellBounds(double xLow, double yLow, double xHigh, double yHigh) {
		this(new PedPoint2D(xLow, yLow), new PedPoint2D(xHigh, yHigh));
	}

	private CellBounds(PedPoint2D min, PedPoint2D max) {
    	this.min = min;
    	this.max = max;
	}

	private PedPoint2D getMin() {
        return this.min;
    }

	private PedPoint2D getMax() {
		return this.max;
    }

	/**
	 * Overwrites the existing corner points rather than replacing them, so the same two point
	 * objects stay in use.
	 */
	final void set(double xLow, double yLow, double xHigh, double yHigh) {
		this.min.x = xLow;
        this.min.y = yLow;
        this.max.x = xHigh;
        this.max.y = yHigh;
    }

    final double getMinX() {
		return this.min.x;
    }

    final double getMinY() {
		return this.min.y;
    }

    final double getMaxX() {
		return this.max.x;
    }

    final double getMaxY() {
		return this.max.y;
    }

    final double getHeight() {
		return this.max.y - this.min.y;
    }

    final double getWidth() {
		return this.max.x - this.min.x;
    }

    final double lowerX() {
		return Math.min(this.min.x, this.max.x);
    }

    final double lowerY() {
		return Math.min(this.min.y, this.max.y);
    }

    final double upperX() {
		return Math.max(this.min.x, this.max.x);
    }

    final double upperY() {
		return Math.max(this.min.y, this.max.y);
    }

    final boolean contains(double x, double y) {
		return containsX(x) && containsY(y);
    }

    /**
     * Inclusive at both ends, so a point on an edge counts as inside.
     */
    final boolean containsX(double x) {
		return x >= getMinX() && x <= getMaxX();
    }

    final boolean containsY(double y) {
		return y >= getMinY() && y <= getMaxY();
    }

}
