/*
 * Triangulates a closed markup outline into flat geometry. buildFromMarkup turns line and arc
 * segments into a vertex ring and cuts ears from it into triangles. It also makes a copy of each
 * triangle shifted back by z, with reversed winding. buildGeometry then writes the ring triangles
 * with an up normal (flag 1) and the copies with a down normal (flag 2), each as its own
 * three-vertex strip. Results build up in the points and triangle lists across calls, and nothing
 * in this class clears them.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class MarkupShapeBuilder extends GeometryBuilder {


    protected SegmentMeshBuilder pathBuffer = new SegmentMeshBuilder();
    protected ArcParams arcBuilder = new ArcParams();

    List<Point3f[]> triangles = new LinkedList<Point3f[]>();
    List<Point3f[]> outputTriangles = new LinkedList<Point3f[]>();

    @Override
    public int buildGeometry(float[] vertices, float[] normals, int[] stripCount, int offset, int flags) {
        int res = 0;
        if ((flags & 1) != 0) {
            res = emitTriangles(triangles, upNormal, vertices, normals, stripCount, offset);
            offset += res;
        }
        if ((flags & 2) != 0) {
            res += emitTriangles(outputTriangles, downNormal, vertices, normals, stripCount, offset);
            offset += res;
        }
        // res sums both emitted lists, so it is the total triangle count; after one
        // buildFromMarkup call both lists have the same length, so this matches adjustFlags.
        return res;
    }


    @Override
    public int adjustFlags(int flags) {
        int faces = 0;
        if ((flags & 1) != 0) faces += 1;
        if ((flags & 2) != 0) faces += 1;
        return faces * triangles.size();
    }

    public void buildFromMarkup(List<MarkupSegment> segments, double z, double arcMeshResolution) {

        int n = segments.size();
        for (int si = 0; si < n; si++) {
            MarkupSegment segment = segments.get(si % n);
            // A line segment contributes only its start point, with y negated and z raised by the
            // given offset.
            if (segment instanceof MarkupSegmentLine) {
                float x = (float) segment.getStartX();
                float y = -(float) segment.getStartY();
                float z2 = (float) (segment.getStartZ() + z);
                Point3f point = new Point3f(x, y, z2);
                points.add(point);
            } else if (segment instanceof MarkupSegmentArc) {
                MarkupSegmentArc arcSegment = (MarkupSegmentArc) segment;
                // Each arc is loaded twice, first with true and then with false, and each load
                // appends its own run of points.
                arcBuilder.load(arcSegment, true);
                appendArcPoints(points, arcBuilder, z);
                arcBuilder.load(arcSegment, false);
                appendArcPoints(points, arcBuilder, z);
            }
        }
        n = points.size();
        // The sum of cross products over consecutive triples gives the ring's winding; only its
        // sign is used, to tell convex corners from reflex ones below.
        double area = 0.0;
        for (int i = 0; i <= n - 2; i++) {
            area += GeometryUtil.crossXY(points.get(i), points.get((i + 1) % n), points.get((i + 2) % n));
        }
        int dif = 1;
        Set<Point3f> toRemove = new HashSet<>();
        Vector3f v = new Vector3f();
        Vector3f v1 = new Vector3f();
        Vector3f v2 = new Vector3f();
        // ear clipping: cut off one ear per pass, dropping collinear points on the way
        while (points.size() > 2) {
            n = points.size();
            toRemove.clear();
            // The pass start alternates between n-2 and n-1, because dif flips each time a point
            // is scheduled for removal.
            int i0 = dif != 0 ? n - 2 : n - 1;
            boolean found = false;
            for (int i = 0; i < n && !found; i++) {
                int i1 = (i + i0) % n;
                Point3f p0 = points.get(i1);
                Point3f p1 = points.get((i1 + 1) % n);
                Point3f p2 = points.get((i1 + 2) % n);
                if (toRemove.contains(p0)) {
                    continue;
                }
                double cross = GeometryUtil.crossXY(p0, p1, p2);
                v.cross(GeometryUtil.directionBetween(v1, p0, p1), GeometryUtil.directionBetween(v2, p0, p2));
                // A zero cross of p0→p1 and p0→p2 means the three points are collinear, so p1 is
                // dropped without a triangle and the scan goes on.
                if (GeometryUtil.isZero(v.length())) {
                    toRemove.add(p1);
                    dif = (dif != 0) ? 0 : 1;
                } else if (Math.signum(cross) == Math.signum(area) && isEarEmpty(points, p0, p1, p2)) {
                    toRemove.add(p1);
                    if (area > 0.0) {
                        triangles.add(new Point3f[] { p0, p1, p2 });
                    } else {
                        triangles.add(new Point3f[] { p0, p2, p1 });
                    }
                    dif = (dif != 0) ? 0 : 1;
                    found = true;
                }
            }
            for (Point3f pointTo : toRemove) {
                points.remove(pointTo);
            }
            // If a full pass removes nothing, no ear was found, and the loop stops with any
            // remaining points left untriangulated.
            if (n == points.size()) {
                break;
            }
        }
        for (Point3f[] triangle : triangles) {
            Point3f[] newTriangle = new Point3f[3];
            for (int k = 0; k < triangle.length; k++) {
                newTriangle[k] = new Point3f(triangle[k]);
                newTriangle[k].z = (float) (newTriangle[k].z - z);
            }
            // Swapping the last two vertices reverses the winding for the downward face.
            outputTriangles.add(new Point3f[] { newTriangle[0], newTriangle[2], newTriangle[1] });
        }
    }

    /**
     * Each triangle takes 9 floats in each array and one strip entry of 3, and all three vertices
     * get the same normal.
     */
    private int emitTriangles(List<Point3f[]> outputTriangles, Vector3f direction, float[] vertices, float[] normals, int[] stripCount, int offset) {
        for (Point3f[] t : outputTriangles) {
            GeometryUtil.writeVertices(vertices, offset * 9, t);
            GeometryUtil.writeVertices(normals, offset * 9, direction, direction, direction);
            stripCount[offset] = 3;
            offset++;
        }
        return outputTriangles.size();
    }

    /**
     * The candidate's own vertices are skipped by identity, so a separate point with equal
     * coordinates is still tested.
     */
    private boolean isEarEmpty(List<Point3f> vv, Point3f p0, Point3f p1, Point3f p2) {
        for (Point3f v : vv) {
            if (v == p0 || v == p1 || v == p2) continue;
            if (isPointOutside(p0, p1, p2, v)) return false;
        }
        return true;
    }

    /**
     * Returns true when p3 is inside the triangle or on its edge, because then all three edge
     * cross products share one sign, with zero counting as either; a point past any edge flips
     * that edge's sign.
     */
    private boolean isPointOutside(Point3f p0, Point3f p1, Point3f p2, Point3f p3) {
        double cross1 = GeometryUtil.crossXY(p0, p1, p3);
        double cross2 = GeometryUtil.crossXY(p1, p2, p3);
        double cross3 = GeometryUtil.crossXY(p2, p0, p3);
        if ((cross1 >= 0.0 && cross2 >= 0.0 && cross3 >= 0.0) || (cross1 <= 0.0 && cross2 <= 0.0 && cross3 <= 0.0)) {
            return true;
        }
        return false;
    }

    /**
     * Emits 20 points, stepping from startAngle by angleFactor·angle/20 and raising z linearly
     * from startZ, so the arc's end point is not emitted. Example: angle π/2 with factor 1 gives
     * steps of π/40, the last at startAngle + 19π/40. An arc whose radius·angle is near zero adds
     * nothing.
     */
    protected void appendArcPoints(List<Point3f> output, ArcParams arcParams, double z) {
        if (GeometryUtil.isZero(arcParams.radius * arcParams.angle)) return;
        int nPoints = 20;
        double dalpha = arcParams.angleFactor * arcParams.angle / nPoints;
        double dz = (arcParams.endZ - arcParams.startZ) / nPoints;
        for (int i = 0; i < nPoints; i++) {
            double alpha = arcParams.startAngle + dalpha * i;
            double x = arcParams.radius * Math.cos(alpha) + arcParams.centerX;
            double y = arcParams.radius * Math.sin(alpha) + arcParams.centerY;
            double localZ = arcParams.startZ + dz * i + z;
            output.add(new Point3f((float) x, (float) y, (float) localZ));
        }
    }

    private Vector3f upNormal = new Vector3f(0, 0, 1);
    private Vector3f downNormal = new Vector3f(0, 0, -1);
    List<Point3f> points = new LinkedList<Point3f>();
}
