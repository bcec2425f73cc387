/*
 * Models a circular arc about center, from p1 to p2, as a measurable piece that can be cut to a
 * length and swept into mesh geometry. The constructor derives the radius, the angle between the
 * two radius directions and a perpendicular in the arc's plane. pointAt uses these to place points
 * along the arc. apply steps through those points to drive the sweep, and withScale uses them to
 * build a shorter arc about the same center.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

class CircularArcShape implements Measurable
{
  Point3f p1;
  Point3f p2;

  Point3f center;

  private Vector3f radiusVec1;
  private Vector3f radiusVec2;

  private Vector3f normal;

  private int segmentCount = 16;

  private float radius;
  private float angle;

  public CircularArcShape(Point3f p1, Point3f p2, Point3f center)
  {
    this.p1 = p1;
    this.p2 = p2;
    this.center = center;

    radiusVec1 = GeometryUtil.directionBetween(new Vector3f(), center, p1);
    radiusVec2 = GeometryUtil.directionBetween(new Vector3f(), center, p2);

    // acos returns radians between 0 and π, so the arc spans at most a half turn.
    angle = (float)Math.acos(radiusVec1.dot(radiusVec2));

    radius = p1.distance(center);

    segmentCount = GeometryUtil.computeSegmentCount(radius, 0, angle, 3, 1, 16, false);

    Vector3f v = new Vector3f();

    normal = new Vector3f();

    v.cross(radiusVec1, radiusVec2);
    GeometryUtil.normalize(v);

    // (v1 × v2) × v1 lies in the arc's plane, perpendicular to radiusVec1 and on radiusVec2's
    // side, which gives pointAt its rotation direction.
    normal.cross(v, radiusVec1);
    GeometryUtil.normalize(normal);
  }

  @Override
  public String toString()
  {
    return "TorShape [p1=" + p1 + ", p2=" + p2 + ", center=" + center + "]";
  }

  @Override
  public int getCount()
  {
    return segmentCount;
  }

  @Override
  public void apply(final TriangleStripShape shape, CircularSweepMesh sweep, final double leftRight)
  {
    // With segmentCount 4 the pieces run over fractions 0–0.25, 0.25–0.5 and so on up to 0.75–1.
    // pointAt returns offsets from center, so center is added to each offset before setupFrame.
    for (int i = 0; i < segmentCount; ++i)
    {
      final Vector3f from = pointAt(1.0f * i / segmentCount);
      final Vector3f to = pointAt(1.0f * (i + 1) / segmentCount);

      sweep.setupFrame(GeometryUtil.sum(new Point3f(), center, from), GeometryUtil.sum(new Point3f(), center, to),
              center, leftRight);

      sweep.writeTo(shape);
    }
  }

  private Vector3f pointAt(float fraction)
  {
    Vector3f v = CircularSweepMesh.rotateVector(new Vector3f(), radiusVec1, normal, fraction * angle);
    v.scale(radius);
    return v;
  }

  @Override
  public float getValue()
  {
    // This is the arc length: radius 2 and angle π/2 give about 3.14.
    return radius * angle;
  }

  @Override
  public Measurable withScale(float distance, boolean spline)
  {
    // f is held to 0..1. For a length of 10, a distance of −4 gives 0.4 and a distance of 25 gives
    // 1.
    float f = Math.min(getValue(), Math.abs(distance)) / getValue();

    final Vector3f v = pointAt(f);

    final Point3f relocatable = GeometryUtil.sum(new Point3f(), center, v);

    // With spline true the new arc keeps p1 and ends at the cut point; otherwise the cut point
    // becomes the start and p2 is kept.
    return spline ? new CircularArcShape(p1, relocatable, center) : new CircularArcShape(relocatable, p2, center);
  }
}
