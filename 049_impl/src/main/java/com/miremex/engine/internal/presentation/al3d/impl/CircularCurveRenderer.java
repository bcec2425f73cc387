/*
 * Builds the edge mesh of a circular-curve markup as thin strips on both sides of the curve. A
 * first pass counts line and arc segments to size the vertex, normal and index arrays. A second
 * pass emits two offset lines for each straight segment and four offset arcs for each arc segment
 * through the inherited addLine and addArc, which append at writeOffset. The arrays are therefore
 * reallocated on every call, and the two passes must stay in step so that the appends fit the
 * sizes computed from the counts.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.params.CurveParams;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;

import javax.vecmath.Point3f;

public class CircularCurveRenderer extends MarkupCurveMesh {

  public CircularCurveRenderer() {

  }

  @Override
  public void setGeometry(CurveParams params) {

    final CircularCurve c3d = params.curve;
    final boolean closed = c3d.isClosed();
    // Example: params.width 24 gives width 12, edgeWidth 1, z0 3 and offset r 13, so each strip
    // sits 13 units from the centre line, 1 unit wide, at height 3.
    final float width = (float) (params.width / 2.0);
    final float edgeWidth = width / 12;
    final float z0 = 3 * edgeWidth;
    final float r = width + edgeWidth;

    final int count = c3d.getSegmentCount();

    MarkupSegment seg;
    int linesCount = 0, arcsCount = 0;

    for (int i = 0; i < count; i++) {
      seg = c3d.getSegment(i);
      if (seg instanceof MarkupSegmentLine) {
        linesCount++;
      } else {
        if (seg instanceof MarkupSegmentArc) {
          // Each arc segment adds 2 here and is doubled again at arcs, giving 4 arcs, which
          // matches the four addArc calls in the second pass.
          arcsCount += 2;
        }
      }
    }

    final int corners = closed ? 0 : 2;
    final int arcSides = closed ? count : count - 1;
    final int joinesCount = 0;
    final int caps = 0;
    final int arcs = arcsCount * 2;
    final int lines = linesCount * 2;

    final int capSections = caps * 3 * arcSteps;
    // Each line contributes 4 indices and each arc 4 per arc step; caps are 0, so capSections adds
    // nothing.
    final int sides = 4 * lines + (4 * arcs * arcSteps);
    indexCount = sides + capSections + joinesCount;
    final int verticesCount = 4 * indexCount;
    // Writing restarts at the array start, because the arrays were just reallocated.
    writeOffset = 0;

    vertices = new float[3 * verticesCount];
    normals = new float[3 * verticesCount];
    indices = new int[indexCount];

    Point3f p1 = new Point3f();
    Point3f p2 = new Point3f();

    for (int i = 0; i < count; i++) {
      seg = c3d.getSegment(i);
      if (seg instanceof MarkupSegmentLine) {
        Point3f realStart = GeometryUtil.segmentStart(seg);
        Point3f realEnd = GeometryUtil.segmentEnd(seg);

        // Fills cornerPoints for this segment; its start edge normal and side normal give the two
        // directions the line is shifted along.
        this.cornerPoints.setStraightWall(realStart, realEnd, z0, params.width);

        // offset the line along both wall normals
        scratchVectorI.set(this.cornerPoints.edgeNormalStart);
        scratchVectorI.normalize();
        // After normalizing, scaling by r makes the shift exactly r whatever the normal's original
        // length.
        scratchVectorI.scale(r);

        scratchVectorG.set(cornerPoints.sideNormalStart);
        scratchVectorG.normalize();
        scratchVectorG.scale(r);

        p1.set(realStart);
        p1.add(scratchVectorI);

        p2.set(realEnd);
        p2.add(scratchVectorI);

        addLine(p1, p2, z0, edgeWidth);

        p1.set(realStart);
        p1.add(scratchVectorG);

        p2.set(realEnd);
        p2.add(scratchVectorG);

        addLine(p1, p2, z0, edgeWidth);
      } else {
        if (seg instanceof MarkupSegmentArc) {
          MarkupSegmentArc arcSeg = (MarkupSegmentArc) seg;

          // arc: radius offset inward and outward, for the start and the finish side
          arcSampler.load(arcSeg, true);
          // The variable holds the loaded radius, not an angle; it is kept so that the outer arc
          // can be built from the same base after the inner one.
          double startAngle = arcSampler.radius;
          // The inner radius is clamped at 0, so an arc tighter than r collapses to its centre
          // instead of flipping to a negative radius.
          arcSampler.radius = Math.max(0, startAngle - r);
          addArc(arcSampler, edgeWidth, z0);

          arcSampler.radius = startAngle + r;
          addArc(arcSampler, edgeWidth, z0);

          // Reloads the same segment with false to get the finish-side radius; both pairs use the
          // same r offset.
          arcSampler.load(arcSeg, false);
          double finishAngle = arcSampler.radius;
          arcSampler.radius = Math.max(0, finishAngle - r);
          addArc(arcSampler, edgeWidth, z0);

          arcSampler.radius = finishAngle + r;
          addArc(arcSampler, edgeWidth, z0);
        }
      }
    }
  }
}
