/*
 * Turns a CircularCurve into a wall mesh with a given half-width, height and z shift. fillCurve
 * writes every segment's body first: one four-faced box per line, and two parts of arcSteps slices
 * per arc. It then writes a wedge at each joint between consecutive segments, then a cap at each
 * end of an open curve. adjustFlags returns the same total as a quad count, so buffers can be
 * sized first, and setCurve must come before either call. classifySegment leaves the shared
 * segmentMesh set to the segment end it classified, which fillJoint and fillEnd then read.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;

import java.util.Iterator;

import javax.vecmath.Point3f;

public class CurveMeshBuilder extends GeometryBuilder {
    /**
     * Slices per arc part, shared by every instance. adjustFlags and fillArc must see the same
     * value, or the counted and written quads disagree.
     */
    public static int arcSteps = 20;

    /**
     * width is the half-thickness, since the builders offset each side of the centerline by it.
     */
    private float width, height, zOffset;
    private CircularCurve curve;
    boolean enabled = false;

    private SegmentMeshBuilder segmentMesh = new SegmentMeshBuilder();
    private ArcParams arcParams = new ArcParams();

    public void setCurve(CircularCurve curve, double width, double height, double zOffset) {
        this.curve = curve;
        this.width = (float) width;
        this.height = (float) height;
        this.zOffset = (float) zOffset;
    }

    @Override
    public int buildGeometry(float[] npositions, float[] nnormals, int[] nstripCounts, int voffset, int flags) {
        // The flags argument is not consulted; the whole curve is written each time.
        return fillCurve(curve, npositions, nnormals, nstripCounts, voffset);
    }

    @Override
    public int adjustFlags(int flags) {
        boolean closed = curve.isClosed();
        int segmentCount = curve.getSegmentCount();
        int lineCount = 0;
        int arcCount = 0;
        // Each arc counts twice because it is built as two parts.
        for (Iterator iterator = curve.iterator(); iterator.hasNext();) {
            MarkupSegment seg = (MarkupSegment) iterator.next();
            if (seg instanceof MarkupSegmentLine)
                lineCount++;
            else if (seg instanceof MarkupSegmentArc)
                arcCount += 2;
        }
        int lineFaces = 4;
        int arcFaces = 4;
        int endsCount = closed ? 0 : 2;
        int joinCount = closed ? segmentCount : segmentCount - 1;
        // An open curve with one line and one arc at 20 steps gives 4 + 4 * 2 * 20 + 1 * 3 + 2 =
        // 169 quads: the bodies, one three-quad joint and two caps.
        return lineFaces * lineCount + arcFaces * arcCount * arcSteps + joinCount * 3 + endsCount;
    }

    private int fillCurve(CircularCurve curve, float[] npositions, float[] nnormals, int[] nstripCounts, int voffset) {
        int fillLength = 0;
        int offset = voffset;
        boolean closed = curve.isClosed();
        int segmentCount = curve.getSegmentCount();
        // A closed curve also joins its last segment back to the first, through the modulo below.
        int joinCount = closed ? segmentCount : segmentCount - 1;

        int pathLength = fillSegments(curve, npositions, nnormals, nstripCounts, offset);
        fillLength += pathLength;
        offset += pathLength;

        for (int i = 0; i < joinCount; i++) {
            MarkupSegment s1 = curve.getSegment(i);
            MarkupSegment s2 = curve.getSegment((i + 1) % segmentCount);
            int joinLength = fillJoint(s1, s2, npositions, nnormals, nstripCounts, offset);
            fillLength += joinLength;
            offset += joinLength;
        }

        // The first segment gets its start cap (true) and the last gets its end cap (false).
        if (!closed) {
            MarkupSegment start = curve.getSegment(0);
            int startLength = fillEnd(start, true, npositions, nnormals, nstripCounts, offset);
            fillLength += startLength;
            offset += startLength;
            MarkupSegment end = curve.getSegment(segmentCount - 1);
            int endLength = fillEnd(end, false, npositions, nnormals, nstripCounts, offset);
            fillLength += endLength;
            offset += endLength;
        }
        return fillLength;
    }

    private int fillSegments(Iterable<MarkupSegment> segments, float[] npositions, float[] nnormals, int[] nstripCounts, int voffset) {
        int fillLength = 0;
        int offset = voffset;
        for (MarkupSegment seg : segments) {
            if (seg instanceof MarkupSegmentLine) {
                Point3f start = GeometryUtil.segmentStart(seg);
                Point3f end = GeometryUtil.segmentEnd(seg);
                start.z += zOffset;
                end.z += zOffset;
                int lineLength = fillLine(start, end, npositions, nnormals, nstripCounts, offset);
                fillLength += lineLength;
                offset += lineLength;
            } else if (seg instanceof MarkupSegmentArc) {
                MarkupSegmentArc arc = (MarkupSegmentArc) seg;
                arcParams.loadWithOffset(arc, true, zOffset);
                int arcLength = fillArc(arcParams, npositions, nnormals, nstripCounts, offset);
                fillLength += arcLength;
                offset += arcLength;

                arcParams.loadWithOffset(arc, false, zOffset);
                int arcLength2 = fillArc(arcParams, npositions, nnormals, nstripCounts, offset);
                fillLength += arcLength2;
                offset += arcLength2;
            }
        }
        return fillLength;
    }

    /**
     * Draws a joint between two consecutive segments.
     * W points are taken from the end of the first segment, E points from the start of the second one;
     * b and c are the bottom and top midpoints of the first segment's end.
     */
    private int fillJoint(MarkupSegment s1, MarkupSegment s2, float[] npositions, float[] nnormals, int[] nstripCounts, int offset) {
        Point3f bW = new Point3f(),
                bE = new Point3f(),
                cW = new Point3f(),
                cE = new Point3f(),
                aW = new Point3f(),
                aE = new Point3f(),
                dW = new Point3f(),
                dE = new Point3f();
        Point3f b = new Point3f();
        Point3f c = new Point3f();
        // Passing false selects s1's far end (cap 32 for a line). Its corners are copied out
        // before the second classifySegment call reconfigures segmentMesh for s2's near end.
        int segment1Flag = classifySegment(s1, false, width, height, segmentMesh, zOffset);
        if (segment1Flag == 32) { // use end
            bW.set(segmentMesh.baseEndB);
            aW.set(segmentMesh.baseEndA);

            cW.set(segmentMesh.topEndB);
            dW.set(segmentMesh.topEndA);
        } else { // use start
            aW.set(segmentMesh.baseStartB);
            bW.set(segmentMesh.baseStartA);

            dW.set(segmentMesh.topStartB);
            cW.set(segmentMesh.topStartA);
        }
        int segment2Flag = classifySegment(s2, true, width, height, segmentMesh, zOffset);
        if (segment2Flag == 16) { // use start
            // s2
            cE.set(segmentMesh.baseStartA);
            dE.set(segmentMesh.baseStartB);

            aE.set(segmentMesh.topStartA);
            bE.set(segmentMesh.topStartB);
        } else { // use end
            cE.set(segmentMesh.baseEndB);
            dE.set(segmentMesh.baseEndA);

            aE.set(segmentMesh.topEndB);
            bE.set(segmentMesh.topEndA);
        }
        // b and c are the midpoints of s1's end at base and top. The joint is a wedge that narrows
        // from the gap between the segments down to this centre edge.
        b.set((bW.x + aW.x) / 2f, (bW.y + aW.y) / 2f, bW.z);
        c.set((cW.x + dW.x) / 2f, (cW.y + dW.y) / 2f, cW.z);
        // The winding of b, bW and dE picks which side of the bend gets the wedge: the B sides in
        // the first call, the A sides in the second.
        if (GeometryUtil.isCounterClockwise(b, bW, dE)) {
            segmentMesh.setQuad(bW, dE, cW, bE, b, b, c, c);
        } else {
            segmentMesh.setQuad(cE, aW, aE, dW, b, b, c, c);
        }
        // Flag 19 is start cap, bottom and top (16 + 2 + 1), so each joint writes three quads, as
        // adjustFlags counts.
        return segmentMesh.buildGeometry(npositions, nnormals, nstripCounts, offset, 19);
    }

    /**
     * Sets segmentMesh to the given end of the segment and returns the cap flag (16 or 32) lying at that end.
     */
    private int classifySegment(MarkupSegment segment, boolean isEnd, float width, float height, SegmentMeshBuilder segmentMesh, float zOffset) {
        int res = 0;
        if (segment instanceof MarkupSegmentLine) {
            // For a line, isEnd true yields cap 16 and false yields 32, so in every caller here
            // true means the segment's start.
            Point3f start = GeometryUtil.segmentStart(segment);
            Point3f end = GeometryUtil.segmentEnd(segment);
            start.z += zOffset;
            end.z += zOffset;

            this.segmentMesh.setStraightWall(start, end, height, width);
            res = isEnd ? 16 : 32;
        } else if (segment instanceof MarkupSegmentArc) {
            MarkupSegmentArc arc = (MarkupSegmentArc) segment;
            arcParams.loadWithOffset(arc, isEnd, zOffset);

            // A zero-radius part gives no usable corners, so the other part of the arc supplies
            // them.
            if (GeometryUtil.isZero(arcParams.radius)) {
                arcParams.loadWithOffset(arc, !isEnd, zOffset);
            }
            this.segmentMesh.setArcSegment(arcParams, width, height);
            if (isEnd) { // classify end
                // The sweep's sign (angleFactor, as angle is never negative) decides which cap
                // lies at the requested end, because setArc reverses positive sweeps.
                res = arcParams.angleFactor < 0 ? 16 : 32;
            } else {
                res = arcParams.angleFactor < 0 ? 32 : 16;
            }
        }
        return res;
    }

    private int fillEnd(MarkupSegment segment, boolean isStart, float[] npositions, float[] nnormals, int[] nstripCounts, int voffset) {
        int fillLength = 0;
        int offset = voffset;

        int cap = classifySegment(segment, isStart, width, height, segmentMesh, zOffset);
        fillLength += segmentMesh.buildGeometry(npositions, nnormals, nstripCounts, offset, cap);
        offset += fillLength;

        return fillLength;
    }

    private int fillRound(Point3f pc, float[] npositions, float[] nnormals, int[] nstripCounts, int voffset) {
        int fillLength = 0;
        int roundSteps = arcSteps;
        double step = 2. * -Math.PI / roundSteps;
        for (int i = 0; i < roundSteps; ++i) {
            segmentMesh.setArc(width / 2f, width / 2f, height, step * i, step, pc.x, pc.y, pc.z, pc.z);
            fillLength += segmentMesh.buildGeometry(npositions, nnormals, nstripCounts, voffset, 7);
        }
        return fillLength;
    }


    private int fillArc(ArcParams arc, float[] npositions, float[] nnormals, int[] nstripCounts, int voffset) {
        int fillLength = 0;
        int offset = voffset;
        // 15 writes top, bottom and both sides but no caps, so consecutive slices stay open to
        // each other; the curve's ends and joints are closed by fillEnd and fillJoint.
        int flag = 15;

        // A sweep of -pi over 20 steps gives dAngle -pi/20. With startZ 1 and endZ 0, dz is -0.05,
        // and slice j runs from 1 - 0.05j down by 0.05.
        double dAngle = arc.angle * arc.angleFactor / arcSteps;
        float dz = (float) ((arc.endZ - arc.startZ) / arcSteps);
        for (int j = 0; j < arcSteps; ++j) {
            float as = (float) (arc.startZ + dz * j);
            float ae = as + dz;
            double sAngle = arc.startAngle + dAngle * j;
            segmentMesh.setArc(arc.radius, width, height, sAngle, dAngle, arc.centerX, arc.centerY, as, ae);
            int length = segmentMesh.buildGeometry(npositions, nnormals, nstripCounts, offset, flag);
            fillLength += length;
            offset += length;
        }
        return fillLength;
    }

    private int fillLine(Point3f s, Point3f e, float[] npositions, float[] nnormals, int[] nstripCounts, int voffset) {
        // A line is one box with the same four faces as an arc slice.
        segmentMesh.setStraightWall(s, e, height, width);
        return segmentMesh.buildGeometry(npositions, nnormals, nstripCounts, voffset, 15);
    }
}
