/*
 * A path feature paired with an aim point and a tolerance radius. Containment and crossing checks
 * go to the feature, and containsPoint passes the stored tolerance as the margin.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

class PedTarget<T extends PathFeature> implements Serializable {
    private static final long serialVersionUID = 1;
    private T feature;
    private PedPoint2D point;
    private double tolerance;

    /**
     * The point is copied into a new object, while the feature is shared with the source.
     */
    PedTarget(PedTarget<T> other) {
        this(other.feature, new PedPoint2D(other.point), other.tolerance);
    }

    PedTarget(T feature, PedPoint2D point, double radius) {
        this.feature = feature;
        this.point = point;
        this.tolerance = radius;
    }

    final T getFeature() {
        return this.feature;
    }

    final PedPoint2D getPoint() {
        return this.point;
    }

    /**
     * Stores the given object itself, so later changes the caller makes to it move this target's
     * point.
     */
    final void setPoint(PedPoint2D point) {
        this.point = point;
    }

    public final double getTolerance() {
        return this.tolerance;
    }

    private void setTolerance(double radius) {
        this.tolerance = radius;
    }

    final boolean containsPoint(PedPoint2D point) {
        return this.feature.contains(point, this.tolerance);
    }

    private boolean contains(PedPoint2D point, double radius) {
        return this.feature.contains(point, radius);
    }

    final boolean intersects(PedPoint2D p1, PedPoint2D p2) {
        return this.feature.intersects(p1, p2);
    }
}
