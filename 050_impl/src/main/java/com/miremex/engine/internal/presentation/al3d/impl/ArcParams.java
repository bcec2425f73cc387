/*
 * Copies either the start arc or the end arc of a MarkupSegmentArc into package fields, negating
 * the start angle, the sign and the centre y. The start arc runs from start z to join z, and the
 * end arc from join z to end z.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.markup.MarkupSegmentArc;

public final class ArcParams {
  double angle, startAngle, centerX, centerY, radius, z, endZ, sign;

  public final void loadArc(MarkupSegmentArc arc, boolean isStart) {
    if (isStart) {
      angle = arc.getStartArcAngle();
      startAngle = -arc.getStartArcStartAngle();
      sign = -arc.getStartArcSign();
      radius = arc.getStartArcRadius();
      centerX = arc.getStartArcCenterX();
      centerY = -arc.getStartArcCenterY();
      z = arc.getStartZ();
      endZ = arc.getJoinZ();
    } else {
      angle = arc.getEndArcAngle();
      startAngle = -arc.getEndArcStartAngle();
      sign = -arc.getEndArcSign();
      radius = arc.getEndArcRadius();
      centerX = arc.getEndArcCenterX();
      centerY = -arc.getEndArcCenterY();
      z = arc.getJoinZ();
      endZ = (float) arc.getEndZ();
    }
  }
}
