package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * Mutable 2D point. Subclasses can read and write x and y directly.
 */
class PedPoint2D implements Serializable {
    private static final long serialVersionUID = 1L;

	protected double x;
	protected double y;

	protected PedPoint2D() {
		set(0.0, 0.0);
	}

	protected PedPoint2D(double x, double y) {
		set(x, y);
	}

    /**
     * Copies the coordinates, so later changes to clone do not affect this point.
     */
    protected PedPoint2D(PedPoint2D clone) {
    	set(clone);
    }

	protected final void set(PedPoint2D p) {
    	set(p.getX(), p.getY());
    }

	protected final void set(double x, double y) {
		this.x = x;
		this.y = y;
    }

    public final double getX() {
        return this.x;
    }

    final void setX(double x) {
        this.x = x;
    }

    public final double getY() {
        return this.y;
    }

	private void setY(double y) {
		this.y = y;
    }

    @Override
    public String toString() {
		// For example, x 1.5 and y 2 print as "{1.5, 2.0}".
		return String.format("{%s, %s}", this.x, this.y);
    }

}
