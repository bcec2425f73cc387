/*
 * A pathway target that keeps its own copies of the pathway's left and right end points and a
 * width, used to compare crowding in the middle of a passage with crowding at its ends. Because
 * the end points are copies, setSpacing can pull them inward without changing the pathway. getLoad
 * and getCapacity both sample the ground's density grid, at the aim point and at these two points.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

final class ChannelPortal extends PedTarget<PedPathwayLocation> implements Serializable {
    private static final long serialVersionUID = 1;
    private PedPoint2D leftPoint;
    private PedPoint2D rightPoint;
    private double width;

    /**
     * The end points become new objects, while the feature and the aim point object are shared
     * with the source portal.
     */
    ChannelPortal(ChannelPortal portal) {
        this(portal.getFeature(), portal.getPoint(), portal.getTolerance());
        this.leftPoint = new PedPoint2D(portal.getLeftPoint());
        this.rightPoint = new PedPoint2D(portal.getRightPoint());
        this.width = portal.getFeature().getLength();
    }

    ChannelPortal(PedPathwayLocation path, PedPoint2D point, double radius) {
        super(path, point, radius);
        this.leftPoint = new PedPoint2D(path.getLeftPoint());
        this.rightPoint = new PedPoint2D(path.getRightPoint());
        this.width = path.getLength();
    }

    final double getWidth() {
        return this.width;
    }

    private void setWidth(double w) {
        this.width = w;
    }

    /**
     * Read from the feature on each call, while width is fixed when the portal is built.
     */
    final double getLength() {
        return this.getFeature().getLength();
    }

    /**
     * Pedestrians per square meter at the portal's aim point, from its ground's density grid.
     */
    final double getLoad() {
        return this.getFeature().getGround().getDensity(this.getPoint());
    }

    /**
     * Pedestrians per square meter at the portal's two ends (their mean): what the portal still
     * carries beside its middle. Load above it means pedestrians crowd the middle.
     */
    final double getCapacity() {
        PedGround_xjal ground = this.getFeature().getGround();
        return (ground.getDensity(this.leftPoint) + ground.getDensity(this.rightPoint)) / 2;
    }

    final PedPoint2D getLeftPoint() {
        return this.leftPoint;
    }

    final PedPoint2D getRightPoint() {
        return this.rightPoint;
    }

    /**
     * Spacing is capped at half the feature width, so width 4 with d 3 uses 2. Each end point is
     * then placed measuring from its own end of the feature toward the other end.
     */
    final void setSpacing(double d) {
        double max = this.getFeature().getWidth() * 0.5D;
        if (d > max) {
            d = max;
        }

        GeometryHelper.pointOnSegment(this.getFeature().getLeftPoint(), this.getFeature().getRightPoint(), d, this.leftPoint);
        GeometryHelper.pointOnSegment(this.getFeature().getRightPoint(), this.getFeature().getLeftPoint(), d, this.rightPoint);
    }
}
