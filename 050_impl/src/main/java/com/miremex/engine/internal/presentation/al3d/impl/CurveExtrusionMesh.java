/*
 * Triangulates a flat curve's outline by ear clipping and makes the front and back caps of an
 * extrusion from it. setCurve samples line starts and arcs into one contour at the first segment's
 * z plus thickness, finds its winding, and clips ears into triangles. It then copies each triangle
 * to the base z with reversed winding. addFaces writes both lists into the inherited buffers
 * through the shared writeOffset, front faces first.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.curves.CurveInfo;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3f;

/**
 * Builds the front and back faces of an extruded flat curve
 */
public final class CurveExtrusionMesh extends CurveMeshBuilder
{
  @Override
  public final void setCurve(CurveInfo info) {
    // An invalid curve leaves all three buffers null, so callers get no mesh.
    if (!info.valid) {
      vertexBuffer = indexBuffer = normalBuffer = null;
      return;
    }

    CircularCurve curve = info.curve;

    float thickness = (float)info.thickness;

    curve.isClosed();

    int count = curve.getSegmentCount();

    List<Point3f[]> triangles         = new LinkedList<Point3f[]>();
    LinkedList<Point3f> contourPoints = new LinkedList<Point3f>();

    float z = (float)curve.getSegment(0).getStartZ();

    // Collect the contour points
    for (int i = 0; i < count; i++) {
      int index = i % count;

      MarkupSegment s = curve.getSegment(index);
      if (s instanceof MarkupSegmentLine) {
        // A line contributes only its start point, with y negated.
        float x = (float)s.getStartX();
        float y = (float)-s.getStartY();

        contourPoints.add(new Point3f(x, y, z + thickness));
      }
      else if (s instanceof MarkupSegmentArc) {
        MarkupSegmentArc arc = (MarkupSegmentArc)s;
        arcBuilder.loadArc(arc, true);
        addArcPoints(contourPoints, arcBuilder, z + thickness);
        arcBuilder.loadArc(arc, false);
        addArcPoints(contourPoints, arcBuilder, z + thickness);
      }
    }

    // The sign of the summed areas of consecutive triples is taken as the contour's winding.
    double contourClockwiseness = 0;
    for (int i = 0; i <= contourPoints.size() - 2; i++) {
      Point3f a = contourPoints.get(i);
      Point3f b = contourPoints.get((i + 1) % contourPoints.size());
      Point3f c = contourPoints.get((i + 2) % contourPoints.size());

      contourClockwiseness += TextureSet.signedArea(a, b, c);
    }

    Set<Point3f> removalQueue = new HashSet<Point3f>();

    // Triangulate the contour by cutting off ears
    while (contourPoints.size() > 2) {

      final int cn = contourPoints.size();

      // Each pass queues the middle vertices of clipped ears and collinear triples, then removes
      // them together, so positions stay stable during the scan.
      removalQueue.clear();
      for (int i = 0; i <= cn - 2; i++) {
        Point3f a = contourPoints.get(i);
        Point3f b = contourPoints.get((i + 1) % cn);
        Point3f c = contourPoints.get((i + 2) % cn);

        if (removalQueue.contains(a)) {
          continue;
        }

        double area = TextureSet.signedArea(a, b, c);
        if (area == 0) {
          // colinear points
          removalQueue.add(b);
          continue;
        }

        double clockwiseness = Math.signum(area);

        // Triples turning against the contour winding are reflex corners and cannot be ears.
        if (clockwiseness != Math.signum(contourClockwiseness)) {
          continue;
        }

        if (isEarTriangle(contourPoints, a, b, c)) {
          removalQueue.add(b);
          // Winding is normalised so all front triangles share one orientation, e.g. a negative
          // contour emits (a, c, b).
          if (contourClockwiseness > 0) {
            triangles.add(new Point3f[] { a, b, c });
          }
          else {
            triangles.add(new Point3f[] { a, c, b });
          }
        }
      }

      for (Point3f p : removalQueue) {
        contourPoints.remove(p);
      }

      // If a pass removes nothing, the loop stops instead of spinning forever, and any leftover
      // points stay untriangulated.
      if (cn == contourPoints.size()) {
        break;
      }
    }

    // Front and back each take one slot per triangle: 4 triangles give indexCount 8, vertexCount
    // 24 and 72 floats per buffer, at 9 floats per face.
    indexCount = 2 * triangles.size();
    vertexCount = 3 * indexCount;

    vertexBuffer = new float[3 * vertexCount];
    normalBuffer = new float[3 * vertexCount];
    indexBuffer = new int[indexCount];

    writeOffset = 0;

    List<Point3f[]> backTriangles = new LinkedList<Point3f[]>();

    // Copy triangulation as back
    for (Point3f[] q : triangles) {

      Point3f[] back = new Point3f[3];
      for (int i = 0; i < q.length; i++) {
        back[i] = new Point3f(q[i]);
        back[i].z = z;
      }

      // Swapping the last two vertices reverses the front winding, to match the -z normal.
      backTriangles.add(new Point3f[] { back[0], back[2], back[1] });
    }

    addFaces(triangles, new Point3f(0, 0, +1));
    addFaces(backTriangles, new Point3f(0, 0, -1));
  }

  private void addFaces(List<Point3f[]> triangles, Point3f normal) {
    for (Point3f[] face : triangles) {
      QuadGeometryBuilder.writeTuples(vertexBuffer, 9 * writeOffset, face);
      QuadGeometryBuilder.writeTuples(normalBuffer, 9 * writeOffset, normal, normal, normal);

      // Each face's index slot holds 3.
      indexBuffer[writeOffset] = 3;
      writeOffset++;
    }
  }

  /**
   * Determines whether a triangle (a, b, c) is ear, i.e
   * does not contain other points of the contour
   */
  private boolean isEarTriangle(List<Point3f> contour, Point3f a, Point3f b, Point3f c) {
    for (Point3f p : contour) {
      // Own vertices are skipped by identity, so a separate point with a corner's coordinates
      // still blocks the ear.
      if (p == a || p == b || p == c) continue;

      if (isPointInTriangle(a, b, c, p)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Checks whether point p lies inside triangle abc
   */
  private static boolean isPointInTriangle(Point3f a, Point3f b, Point3f c, Point3f p) {
    double as = TextureSet.signedArea(a, b, p);
    double bs = TextureSet.signedArea(b, c, p);
    double cs = TextureSet.signedArea(c, a, p);

    // Zero areas pass both tests, so points on an edge or corner count as inside; e.g. p on edge
    // ab gives as = 0.
    return (as >= 0 && bs >= 0 && cs >= 0) ||
           (as <= 0 && bs <= 0 && cs <= 0);
  }

  /**
   * Construct point sequence for given circular arc
   */
  private static void addArcPoints(List<Point3f> contourPoints, ArcParams arc, float z) {

    final int steps = circleSegments;

    // The signed sweep is split into circleSegments steps, and the end angle is never sampled: a
    // quarter turn with sign 1 and 4 steps samples offsets 0, π/8, π/4 and 3π/8.
    double alpha = arc.angle * arc.sign / steps;

    for (int i = 0; i < steps; i++) {
      double angle = arc.startAngle + i * alpha;
      double x = arc.radius * Math.cos(angle) + arc.centerX;
      double y = arc.radius * Math.sin(angle) + arc.centerY;

      contourPoints.add(new Point3f((float)x, (float)y, z));
    }
  }

}
