/*
 * Builds the quad mesh of one arc markup segment, split into two parts that are each cut into
 * slices, with optional end caps. set stores the segment and sizes each part. adjustFlags returns
 * how many quads buildGeometry will write for a flag set, so buffers can be sized first.
 * buildGeometry writes the caps first, then the first part's slices, then the second's. One
 * ArcParams and one SegmentMeshBuilder are reloaded for every cap and slice, so each step
 * overwrites the previous one's state.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;

import java.util.Arrays;

import javax.vecmath.Point3f;

public class ArcMeshBuilder extends SegmentParams {
    /**
     * Slice counts for the two parts. They stay 20 until set runs, and adjustFlags and
     * buildGeometry both read them, so the counted quads and the written quads agree.
     */
    private int startArcSteps = 20;
    private int endArcSteps = 20;

    private SegmentMeshBuilder segmentMesh = new SegmentMeshBuilder();
    private ArcParams arcParams = new ArcParams();

    /**
     * Stores the segment and computes the number of slices for each half of the arc.
     */
    @Override
    public void set(MarkupSegment segment, double x, double y, double z) {
        super.set(segment, x, y, z);
        MarkupSegmentArc arc = (MarkupSegmentArc) segment;
        double arcSubdiv = 3.0;
        int minRadialSegments = 4;
        int maxRadialSegments = 128;
        boolean isCircle = false;

        // load with true and then false reads the two parts in turn. Each part is sized from its
        // outer radius (radius + x), its z drop and its signed sweep, with 3.0, 4 and 128 passed
        // in.
        arcParams.load(arc, true);
        startArcSteps = GeometryUtil.computeSegmentCount(arcParams.radius + x,
                arcParams.startZ - arcParams.endZ, arcParams.angle * arcParams.angleFactor, arcSubdiv, minRadialSegments, maxRadialSegments, isCircle);
        arcParams.load(arc, false);
        endArcSteps = GeometryUtil.computeSegmentCount(arcParams.radius + x,
                arcParams.startZ - arcParams.endZ, arcParams.angle * arcParams.angleFactor, arcSubdiv, minRadialSegments, maxRadialSegments, isCircle);
    }

    @Override
    public int buildGeometry(float[] nPositionsStart, float[] nNormalsStart, int[] nStripCountsStart, int voffset, int flags0) {
        int fillLength = 0;
        int offset = 0;

        // Bit 0x20 asks fillEnd for the cap on the true side and 0x10 for the false side; offset
        // moves past each cap so the slices are written after them.
        if ((flags0 & 0x20) != 0) {
            int fillLengthEnd = fillEnd(segment, true, nPositionsStart, nNormalsStart, nStripCountsStart, voffset + offset);
            fillLength += fillLengthEnd;
            offset += fillLengthEnd;
        }
        if ((flags0 & 0x10) != 0) {
            int fillLengthStart = fillEnd(segment, false, nPositionsStart, nNormalsStart, nStripCountsStart, voffset + offset);
            fillLength += fillLengthStart;
            offset += fillLengthStart;
        }

        MarkupSegmentArc arc = (MarkupSegmentArc) segment;
        arcParams.loadWithOffset(arc, true, z);
        int fillLengthSlices1 = fillArcSlices(arcParams, startArcSteps, nPositionsStart, nNormalsStart, nStripCountsStart, voffset + offset);
        fillLength += fillLengthSlices1;
        offset += fillLengthSlices1;

        arcParams.loadWithOffset(arc, false, z);
        int fillLengthSlices2 = fillArcSlices(arcParams, endArcSteps, nPositionsStart, nNormalsStart, nStripCountsStart, voffset + offset);
        fillLength += fillLengthSlices2;
        offset += fillLengthSlices2;

        return fillLength;
    }

    @Override
    public int adjustFlags(int flags) {
        int sides = 0;
        // Counts the face bits 4, 8, 1 and 2, and each slice writes one quad per set bit. Flags
        // 0x3F with 20 and 20 steps give 2 caps plus 40 * 4 = 162 quads.
        for (int side : Arrays.asList(4, 8, 1, 2)) {
            if ((side & flags) != 0) { sides += 1; }
        }
        int fillLengthSlices = (startArcSteps + endArcSteps) * sides;

        int fillLengthEnd = 0;
        int fillLengthStart = 0;
        if ((flags & 0x20) != 0) {
            fillLengthEnd = 1;
        }
        if ((flags & 0x10) != 0) {
            fillLengthStart = 1;
        }
        return fillLengthEnd + fillLengthStart + fillLengthSlices;
    }

    private int fillArcSlices(ArcParams arc, int arcSteps, float[] nPositions, float[] nNormals, int[] nStripCounts, int voffset) {
        int fillLength = 0;
        // The face bits come from the inherited flags field, not from flags0, with both cap bits
        // cleared so no slice closes off its neighbour.
        int flag = flags & ~0x10 & ~0x20;

        int offset = 0;
        // x is the half-width and y the height handed to setArc. A sweep of pi/2 over 20 steps
        // gives slices pi/40 wide, and startZ 0 to endZ 2 gives slice j the z range 0.1j to 0.1j +
        // 0.1.
        double dAngle = arc.angle * arc.angleFactor / arcSteps;
        float dz = (float) ((arc.endZ - arc.startZ) / arcSteps);
        for (int j = 0; j < arcSteps; ++j) {
            float as = (float) (arc.startZ + dz * j);
            float ae = as + dz;
            double sAngle = arc.startAngle + dAngle * j;
            segmentMesh.setArc(arc.radius, x, y, sAngle, dAngle, arc.centerX, arc.centerY, as, ae);
            int length = segmentMesh.buildGeometry(nPositions, nNormals, nStripCounts, voffset + offset, flag);
            fillLength += length;
            offset += length;
        }
        return fillLength;
    }

    /**
     * Classify end like end or start.
     * The logic is the same as CurveMeshBuilder.classifySegment, but we don't know anything about next/pre segments.
     */
    private int fillEnd(MarkupSegment segment, boolean isEnd, float[] nPositionsStart, float[] nNormalsStart, int[] nStripCountsStart, int voffset) {
        int cap = classifySegment(segment, isEnd, x, y, segmentMesh, z);
        return segmentMesh.buildGeometry(nPositionsStart, nNormalsStart, nStripCountsStart, voffset, cap);
    }

    private int classifySegment(MarkupSegment segment, boolean isEnd, float width, float height, SegmentMeshBuilder segmentMesh, float zOffset) {
        int res = 0;
        if (segment instanceof MarkupSegmentLine) {
            Point3f start = GeometryUtil.segmentStart(segment);
            Point3f end = GeometryUtil.segmentEnd(segment);
            start.z += zOffset;
            end.z += zOffset;

            this.segmentMesh.setStraightWall(start, end, height, width);
            res = isEnd ? 16 : 32;
        } else if (segment instanceof MarkupSegmentArc) {
            MarkupSegmentArc arc = (MarkupSegmentArc) segment;
            arcParams.loadWithOffset(arc, isEnd, zOffset);

            // A part with zero radius is replaced by the other part, so the cap corners come from
            // a part that has an extent.
            if (GeometryUtil.isZero(arcParams.radius)) {
                arcParams.loadWithOffset(arc, !isEnd, zOffset);
            }
            this.segmentMesh.setArcSegment(arcParams, width, height);
            // setArc turns a positive sweep into a negative one that starts from its far angle.
            // So, for isEnd true, a positive angleFactor puts the wanted end on the end corners
            // (32) and a negative one on the start corners (16); false picks the other cap.
            if (isEnd) { // classify end
                res = arcParams.angleFactor < 0 ? 16 : 32;
            } else {
                res = arcParams.angleFactor < 0 ? 32 : 16;
            }
        }
        return res;
    }
}
