/*
 * Keeps a biarc as two arcs in run order: the first runs from the piece's start to the joint, the
 * second from the joint to its end. Length, end points and the generators' arc parameters all come
 * from these two arcs, and reversing swaps them while turning each around.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

/**
 * A curved piece of a path: two arcs meeting with a common tangent (a biarc).
 */
public class ArcSegment implements PathSegment, DoubleArcSegmentModel {

  private final ArcGeometry firstArc;
  private final ArcGeometry secondArc;

  public ArcSegment(ArcGeometry firstArc, ArcGeometry secondArc) {
    this.firstArc = firstArc;
    this.secondArc = secondArc;
  }

  public ArcGeometry getFirstArc() {
    return firstArc;
  }

  public ArcGeometry getSecondArc() {
    return secondArc;
  }

  @Override
  public ArcParams primaryArc() {
    return firstArc.toArcParams();
  }

  @Override
  public ArcParams secondaryArc() {
    return secondArc.toArcParams();
  }

  @Override
  public double getLength() {
    return firstArc.getLength() + secondArc.getLength();
  }

  @Override
  public GPrecisionPoint getStart() {
    return new GPrecisionPoint(firstArc.pointX(firstArc.startAngle), firstArc.pointY(firstArc.startAngle));
  }

  @Override
  public GPrecisionPoint getEnd() {
    // The end is the second arc's last point, at its start angle plus its extent; for example,
    // start 90 and extent -90 end at angle 0.
    double a = secondArc.startAngle + secondArc.angleExtent;
    return new GPrecisionPoint(secondArc.pointX(a), secondArc.pointY(a));
  }

  @Override
  public ArcSegment reversed() {
    return new ArcSegment(secondArc.reversed(), firstArc.reversed());
  }
}
