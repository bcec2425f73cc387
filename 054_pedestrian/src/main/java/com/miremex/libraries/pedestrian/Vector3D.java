/*
 * Adds a mutable z coordinate to PedPoint2D, with bulk setters and a three-value string form.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * PedPoint2D with an added z. All inherited 2D operations ignore z.
 */
final class Vector3D extends PedPoint2D implements Serializable {

    private static final long serialVersionUID = 1L;

    protected double z;

	protected Vector3D() {
		this(0.0, 0.0, 0.0);
	}

	private Vector3D(double x, double y) {
		this(x, y, 0.0);
	}

	protected Vector3D(double x, double y, double z) {
		super(x, y);
		this.z = z;
    }

    public final void copyFrom(Vector3D clone) {
		// Copies all three coordinates; x and y go through the inherited set.
		setAll(clone.getX(), clone.getY(), clone.getZ());
    }

	public final void setAll(double x, double y, double z) {
		set(x, y);
        this.z = z;
    }

    public final void setZ(double z) {
        this.z = z;
    }

	private double getZ() {
		return this.z;
    }

    @Override
	public final String toString() {
		// Prints as {x, y, z}, for example {1.0, 2.0, 0.0}.
		return String.format("{%s, %s, %s}", this.x, this.y, this.z);
    }

}
