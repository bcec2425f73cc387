package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.markup.MarkupSegmentArc;

/**
 * Mutable parameters of the start or end arc of a markup arc segment,
 * with the Y-related values (center Y, start angle, sign) negated.
 */
public class ArcParams {

    double angle;      // Arc sweep angle
    double startAngle;   // Negated start angle
    double angleFactor;    // Negated sign
    double radius;
    double centerX;
    double centerY;
    double startZ, endZ;

    /**
     * Loads the start arc ({@code start == true}) or the end arc of the markup arc.
     */
    public void load(MarkupSegmentArc arc, boolean start) {
        if (start) {
            angle = arc.getStartArcAngle();
            // Y is mirrored, so the center Y, start angle and sign are negated together to keep
            // the arc consistent.
            startAngle = -arc.getStartArcStartAngle();
            angleFactor = -arc.getStartArcSign();
            radius = arc.getStartArcRadius();
            centerX = arc.getStartArcCenterX();
            centerY = -arc.getStartArcCenterY();
            startZ = arc.getStartZ();
            // The start arc rises from the start height to the join height, and the end arc
            // continues from there.
            endZ = arc.getJoinZ();
        } else {
            angle = arc.getEndArcAngle();
            startAngle = -arc.getEndArcStartAngle();
            angleFactor = -arc.getEndArcSign();
            radius = arc.getEndArcRadius();
            centerX = arc.getEndArcCenterX();
            centerY = -arc.getEndArcCenterY();
            startZ = arc.getJoinZ();
            endZ = (float) arc.getEndZ();
        }
    }

    /** Loads the arc and shifts both Z values by the given offset. */
    public void loadWithOffset(MarkupSegmentArc arc, boolean start, float offset) {
        load(arc, start);
        // The offset is added after load, because load overwrites both values.
        startZ += offset;
        endZ += offset;
    }

    /** True when the arc length (radius times angle) is zero. */
    public boolean isEmpty() {
        // A zero radius and a zero angle both count as degenerate.
        return GeometryUtil.isZero(this.radius * this.angle);
    }
}
