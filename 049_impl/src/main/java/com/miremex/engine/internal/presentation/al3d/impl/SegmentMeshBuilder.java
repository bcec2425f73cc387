/*
 * Holds one box-shaped cell of a wall as eight corners (base and top, start and end, side A and B)
 * plus per-face normals, and writes the chosen faces as four-vertex strips. Callers first shape
 * the box with setStraightWall, setArc, setArcSegment, setQuad or setEndCap, then call
 * buildGeometry with face flags. adjustFlags gives the quad count for the same flags. The face
 * maps refer to the corner and normal fields themselves, so every setter changes what the next
 * buildGeometry writes.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

public class SegmentMeshBuilder extends GeometryBuilder {
    Point3f baseStartA = new Point3f(); // start point of first side
    Point3f baseEndA = new Point3f();   // finish point of first side
    Point3f baseStartB = new Point3f(); // start point of second side
    Point3f baseEndB = new Point3f();   // end point of second side
    Point3f topStartA = new Point3f();
    Point3f topEndA = new Point3f();
    Point3f topStartB = new Point3f();
    Point3f topEndB = new Point3f();

    /**
     * Edge normals go with side A and side normals with side B. Each has a start and an end value,
     * so arc slices can carry a different radial normal at each end.
     */
    Vector3f normalUp = new Vector3f();
    Vector3f normalDown = new Vector3f();
    Vector3f edgeNormalStart = new Vector3f();
    Vector3f edgeNormalEnd = new Vector3f();
    Vector3f sideNormalStart = new Vector3f();
    Vector3f sideNormalEnd = new Vector3f();
    Vector3f capNormalStart = new Vector3f(); // pointing out of framework at the begin of line
    Vector3f capNormalEnd = new Vector3f();
    private Vector3f zOffsetVector = new Vector3f();
    private Vector3f outerShift = new Vector3f();
    private Vector3f innerShift = new Vector3f();

    /**
     * Maps a face flag to its four corners in strip order and to the normals written at them. The
     * arrays hold the field objects themselves, so updating a field changes what buildGeometry
     * writes.
     */
    private Map<Integer, Tuple3f[]> positionsByFlag = new HashMap<Integer, Tuple3f[]>();
    private Map<Integer, Tuple3f[]> normalsByFlag = new HashMap<Integer, Tuple3f[]>();
    /**
     * A back face gets the normals of the opposite face, which point the other way.
     */
    private Map<Integer, Integer> oppositeFlag = new HashMap<Integer, Integer>();

    // face flags: 1 top, 2 bottom, 4 side A, 8 side B, 16 start cap, 32 end cap; 0x400 also builds back faces
    {
        positionsByFlag.put(1, new Tuple3f[]{topStartA, topStartB, topEndA, topEndB});
        positionsByFlag.put(2, new Tuple3f[]{baseEndA, baseEndB, baseStartA, baseStartB});
        positionsByFlag.put(4, new Tuple3f[]{baseEndA, baseStartA, topEndA, topStartA});
        positionsByFlag.put(8, new Tuple3f[]{baseStartB, baseEndB, topStartB, topEndB});
        positionsByFlag.put(16, new Tuple3f[]{baseStartA, baseStartB, topStartA, topStartB});
        positionsByFlag.put(32, new Tuple3f[]{baseEndB, baseEndA, topEndB, topEndA});

        normalsByFlag.put(1, new Tuple3f[]{normalUp, normalUp, normalUp, normalUp});
        normalsByFlag.put(2, new Tuple3f[]{normalDown, normalDown, normalDown, normalDown});
        normalsByFlag.put(4, new Tuple3f[]{edgeNormalEnd, edgeNormalStart, edgeNormalEnd, edgeNormalStart});
        normalsByFlag.put(8, new Tuple3f[]{sideNormalStart, sideNormalEnd, sideNormalStart, sideNormalEnd});
        normalsByFlag.put(16, new Tuple3f[]{capNormalStart, capNormalStart, capNormalStart, capNormalStart});
        normalsByFlag.put(32, new Tuple3f[]{capNormalEnd, capNormalEnd, capNormalEnd, capNormalEnd});

        oppositeFlag.put(1, 2);
        oppositeFlag.put(2, 1);
        oppositeFlag.put(4, 8);
        oppositeFlag.put(8, 4);
        oppositeFlag.put(16, 32);
        oppositeFlag.put(32, 16);
    }

    private void computeNormalByFlag(Vector3f toSet, int flagId) {
        Tuple3f[] corners = positionsByFlag.get(flagId);
        computeFaceNormal(toSet, corners);
    }

    private Vector3f computeFaceNormal(Vector3f toSet, Tuple3f[] positionByFlag) {
        // In strip order corners 0 and 3 are diagonal, so a and b are opposite corners and c and d
        // are the other pair.
        final Tuple3f a = positionByFlag[0];
        final Tuple3f b = positionByFlag[3];
        final Tuple3f c = positionByFlag[1];
        final Tuple3f d = positionByFlag[2];

        Vector3f v1 = new Vector3f();
        Vector3f v2 = new Vector3f();
        GeometryUtil.directionBetween(v1, c, a);
        GeometryUtil.directionBetween(v2, d, a);
        // cross product
        toSet.cross(v1, v2); // result is perpendicular to a-c and a-d
        if (GeometryUtil.isZero(toSet.length())) { // degenerate corner: use the opposite corner instead
            // From the opposite corner the two edges swap roles, so c and d are swapped to keep
            // the same facing for a flat quad.
            GeometryUtil.directionBetween(v1, d, b);
            GeometryUtil.directionBetween(v2, c, b);
            // cross product
            toSet.cross(v1, v2);
        }
        return toSet;
    }

    /**
     * Sets the eight corners of the box and recomputes the face normals.
     */
    public void setQuad(Point3f baseStartA, Point3f baseStartB, Point3f topStartA, Point3f topStartB,
                        Point3f baseEndA, Point3f baseEndB, Point3f topEndA, Point3f topEndB) {
        this.baseStartA.set(baseStartA);
        this.baseEndA.set(baseEndA);
        this.topStartA.set(topStartA);
        this.topEndA.set(topEndA);
        this.baseStartB.set(baseStartB);
        this.baseEndB.set(baseEndB);
        this.topStartB.set(topStartB);
        this.topEndB.set(topEndB);
        updateNormals();
    }

    private void updateNormals() {
        // Each start/end pair gets the same flat face normal; setArc then replaces the side pairs
        // with radial ones.
        computeNormalByFlag(edgeNormalStart, 4);
        computeNormalByFlag(edgeNormalEnd, 4);
        computeNormalByFlag(sideNormalStart, 8);
        computeNormalByFlag(sideNormalEnd, 8);
        computeNormalByFlag(capNormalStart, 16);
        computeNormalByFlag(capNormalEnd, 32);
        computeNormalByFlag(normalDown, 2);
        computeNormalByFlag(normalUp, 1);
    }

    /**
     * With start (0,0,0), end (10,0,0), width 1 and height 2, the edge normal is (0,1,0). Side A
     * lies at y = 1 and side B at y = -1, both from z 0 to 2, so width is half the wall thickness.
     */
    public void setStraightWall(Point3f start, Point3f end, float height, float width) {
        baseStartA.set(start);
        baseStartB.set(start);
        baseEndA.set(end);
        baseEndB.set(end);

        normalDown.set(0, 0, -1);
        normalUp.set(0, 0, 1);
        edgeNormalStart.set(start.y - end.y, end.x - start.x, 0.0f); // normalToLineSegment2D
        edgeNormalStart.normalize();
        edgeNormalEnd.set(edgeNormalStart);
        sideNormalStart.set(edgeNormalStart);
        sideNormalStart.negate();
        sideNormalEnd.set(sideNormalStart);
        // Cap normals run along the line, forward at the end and backward at the start.
        capNormalEnd.set(end.x - start.x, end.y - start.y, 0.0f);
        capNormalStart.set(capNormalEnd);
        capNormalStart.negate();

        zOffsetVector.set(0f, 0f, height);
        outerShift.set(edgeNormalStart);
        outerShift.scale(width);
        outerShift.z = 0;
        innerShift.set(edgeNormalStart);
        innerShift.scale(-width);
        innerShift.z = 0;
        baseStartA.add(outerShift);
        baseEndA.add(outerShift);
        baseStartB.add(innerShift);
        baseEndB.add(innerShift);
        topStartA.set(baseStartA);
        topStartA.add(zOffsetVector);
        topEndA.set(baseEndA);
        topEndA.add(zOffsetVector);
        topStartB.set(baseStartB);
        topStartB.add(zOffsetVector);
        topEndB.set(baseEndB);
        topEndB.add(zOffsetVector);
    }

    private void writePositions(float[] buffer, int quadIndex, boolean backFaces, int flag) {
        Tuple3f[] positionByFlag = positionsByFlag.get(flag);
        // Swapping corners 0 and 1 and corners 2 and 3 reverses the winding of both strip
        // triangles.
        if (backFaces) {
            GeometryUtil.writeVertices(buffer, quadIndex * 4 * 3, new Tuple3f[]{positionByFlag[1], positionByFlag[0], positionByFlag[3], positionByFlag[2]});
        } else {
            GeometryUtil.writeVertices(buffer, quadIndex * 4 * 3, positionByFlag);
        }
    }

    private void writeNormals(float[] buffer, int quadIndex, boolean backFaces, int flag) {
        int f = flag;
        if (backFaces) {
            f = oppositeFlag.get(f);
        }
        GeometryUtil.writeVertices(buffer, quadIndex * 4 * 3, normalsByFlag.get(f));
    }

    @Override
    public int buildGeometry(float[] npositions, float[] nnormals, int[] nstripCounts, int voffset, int flags) {
        int offset = voffset;
        // Faces follow the HashMap's key order, not the order of flag values. Each quad takes one
        // strip count of 4 and 12 floats at offset * 12 in both buffers, and with 0x400 its back
        // face takes the next slot.
        for (Integer flag : positionsByFlag.keySet()) {
            if ((flags & flag) != 0) {
                nstripCounts[offset] = 4;
                writePositions(npositions, offset, false, flag);
                writeNormals(nnormals, offset, false, flag);
                offset++;
                if ((flags & 0x400) != 0) {
                    nstripCounts[offset] = 4;
                    writePositions(npositions, offset, true, flag);
                    writeNormals(nnormals, offset, true, flag);
                    offset++;
                }
            }
        }

        // The quad count, equal to adjustFlags(flags) since both count the same keys.
        return offset - voffset;
    }

    /**
     * @param radius
     * @param arcWidth
     * @param arcHeight
     * @param startAngle (in rad)
     * @param deltaAngle (in rad)
     * @param x0         - center of arc
     * @param y0         - center of arc
     * @param zstart
     * @param zend
     */
    public void setArc(double radius, float arcWidth, float arcHeight, double startAngle, double deltaAngle, double x0, double y0, float zstart, float zend) {
        // Side A sits on the outer radius and side B on the inner one, which is clamped at 0:
        // radius 1 and width 2 put A at radius 3 and B on the centre.
        double biggerRadius = radius + arcWidth;
        double smallerRadius = Math.max(0, radius - arcWidth);
        // startAngle 0 and deltaAngle pi/2 become startAngle pi/2 and deltaAngle -pi/2, covering
        // the same wedge, and the z values swap so each height stays with its angle. For a
        // positive sweep the start corners therefore lie at the sweep's far end.
        if (deltaAngle > 0) {
            // always build with a negative delta angle
            deltaAngle = -deltaAngle;
            startAngle -= deltaAngle;
            float tmp = zstart;
            zstart = zend;
            zend = tmp;
        }
        float cosStart = (float) Math.cos(startAngle);
        float sinStart = (float) Math.sin(startAngle);
        float cosEnd = (float) Math.cos(startAngle + deltaAngle);
        float sinEnd = (float) Math.sin(startAngle + deltaAngle);
        baseStartA.set((float) (biggerRadius * cosStart + x0), (float) (biggerRadius * sinStart + y0), zstart);
        baseEndA.set((float) (biggerRadius * cosEnd + x0), (float) (biggerRadius * sinEnd + y0), zend);
        baseStartB.set((float) (smallerRadius * cosStart + x0), (float) (smallerRadius * sinStart + y0), zstart);
        baseEndB.set((float) (smallerRadius * cosEnd + x0), (float) (smallerRadius * sinEnd + y0), zend);
        zOffsetVector.set(0, 0, arcHeight);
        topStartA.set(baseStartA);
        topStartA.add(zOffsetVector);
        topEndA.set(baseEndA);
        topEndA.add(zOffsetVector);
        topStartB.set(baseStartB);
        topStartB.add(zOffsetVector);
        topEndB.set(baseEndB);
        topEndB.add(zOffsetVector);
        // Face normals come from the corners first; then the side normals are replaced by radial
        // ones, outward on side A and inward on side B.
        updateNormals();
        edgeNormalStart.set(cosStart, sinStart, 0);
        edgeNormalEnd.set(cosEnd, sinEnd, 0);
        sideNormalStart.set(edgeNormalStart);
        sideNormalStart.negate();
        sideNormalEnd.set(edgeNormalEnd);
        sideNormalEnd.negate();
    }

    public void setArcSegment(ArcParams arc, float width, float height) {
        // The sweep passed on is angle times angleFactor, so its sign comes from both.
        setArc(arc.radius, width, height, arc.startAngle, arc.angle * arc.angleFactor, arc.centerX, arc.centerY, (float) arc.startZ, (float) arc.endZ);
    }

    /**
     * bl and br go to side A and tl and tr to side B, at both base and top; then addScaled moves
     * the top corners by u and height.
     */
    public void setEndCap(Point3f bl, Point3f br, Point3f tl, Point3f tr, Vector3f u, float height) {
        baseStartA.set(bl);
        baseEndA.set(br);
        baseStartB.set(tl);
        baseEndB.set(tr);
        topStartA.set(bl);
        topEndA.set(br);
        topStartB.set(tl);
        topEndB.set(tr);
        Tuple3f[] poss = positionsByFlag.get(1);
        for (Tuple3f pos : poss) {
            GeometryUtil.addScaled(pos, u, height);
        }
        // Each normal array holds one shared vector four times, so these loops set normalUp to u
        // and normalDown to -u.
        poss = normalsByFlag.get(1);
        for (Tuple3f pos : poss) {
            pos.set(u);
        }
        poss = normalsByFlag.get(2);
        for (Tuple3f pos : poss) {
            pos.set(u);
            pos.negate();
        }
        GeometryUtil.directionBetween(sideNormalStart, bl, tl);
        GeometryUtil.directionBetween(sideNormalEnd, br, tr);
        GeometryUtil.directionBetween(edgeNormalStart, tl, bl);
        GeometryUtil.directionBetween(edgeNormalEnd, tr, br);
        // capNormalStart is normalUp crossed with the side-A normal, normalized.
        capNormalStart.cross(normalUp, edgeNormalStart);
        GeometryUtil.normalize(capNormalStart);
        capNormalEnd.cross(normalUp, sideNormalEnd);
        GeometryUtil.normalize(capNormalEnd);
        GeometryUtil.directionBetween(capNormalEnd, tl, tr);
        GeometryUtil.directionBetween(capNormalEnd, tl, tr);
    }

    @Override
    public int adjustFlags(int flags) {
        int faces = 0;
        for (Integer flag : normalsByFlag.keySet()) {
            if ((flags & flag) != 0) {
                faces++;
            }
        }
        // With 0x400 each face also gets a back face, doubling the count as buildGeometry does.
        if ((flags & 0x400) != 0) {
            faces *= 2;
        }
        return faces;
    }
}
