/*
 * Builds a straight wall for one segment. The segment's end points are raised by z and passed,
 * together with y and x, to a SegmentMeshBuilder, which writes the geometry. adjustFlags delegates
 * to that same builder.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import javax.vecmath.Point3f;

public class CurveGeometry extends SegmentParams {

    private SegmentMeshBuilder quadBuffer = new SegmentMeshBuilder();

    @Override
    public int buildGeometry(float[] vertices, float[] normal, int[] index, int startIndex, int flags) {
        Point3f a = GeometryUtil.segmentStart(segment);
        Point3f b = GeometryUtil.segmentEnd(segment);
        // The same z offset is added to both ends, so the wall keeps the segment's slope.
        a.z += this.z;
        b.z += this.z;
        quadBuffer.setStraightWall(a, b, this.y, this.x);
        return quadBuffer.buildGeometry(vertices, normal, index, startIndex, flags);
    }

    @Override
    public int adjustFlags(int flags) {
        return quadBuffer.adjustFlags(flags);
    }

}
