/*
 * Builds a dashed ribbon mesh along a curve made of line and arc segments, as a row of small cells
 * with a gap after each one. setGeometry derives a width coefficient from the element's width and
 * passes it, with a z level, to buildCurveMesh2. That method walks the segments twice: first to
 * count the cells and size the vertex, normal and index arrays, then to fill them, handing each
 * cell to the shared cornerPoints helper. Arcs are read through the shared arcSampler, which is
 * loaded once with true and once with false, and emitArcFaces writes their cells.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.params.CurveParams;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;

import javax.vecmath.Point3f;

public class CurveRibbonMesh extends MarkupCurveMesh {
  @Override
  public void setGeometry(CurveParams elementState) {
    CircularCurve curve = elementState.curve;
    // Example: width 40 gives a coefficient of 2 and a z level of 2.1.
    float widthKoeff = elementState.width / 20;
    buildCurveMesh2(curve, widthKoeff, widthKoeff + 0.1F);
  }

  /**
   * Both passes must produce the same cell count per segment, since the arrays are sized from the
   * first pass and indexed by cubeId in the second.
   */
  public void buildCurveMesh2(CircularCurve curve, float ribbonWidthKoeff, float zLevel) {
    // Distance from the start of one cell to the start of the next; the drawn part of a cell is
    // shorter by gap, which leaves the empty space between cells.
    float pathLineStep = defaultRadius * ribbonWidthKoeff;
    float gap = defaultThickness * ribbonWidthKoeff;
    int cubesCount = 0;

    int segmentsCount = curve.getSegmentCount();
    // counting the visible cubes count
    for (int segNumber = 0; segNumber < segmentsCount; segNumber++) {
      MarkupSegment segment = curve.getSegment(segNumber);
      if (segment instanceof MarkupSegmentLine) {
        // Whole cells only: a line of length 10 with a step of 3 gives 3 cells, and the last unit
        // stays empty.
        cubesCount += (int) (segment.length() / pathLineStep);
      } else if (segment instanceof MarkupSegmentArc) {
        MarkupSegmentArc arc = (MarkupSegmentArc) segment;
        // Each arc is counted twice, once per load flag, and every cell on an arc is split into
        // arcSteps sub-cells.
        arcSampler.load(arc, true);
        cubesCount += ((int) (Math.abs(arcSampler.radius * arcSampler.angle) / pathLineStep)) * arcSteps;
        arcSampler.load(arc, false);
        cubesCount += ((int) (Math.abs(arcSampler.radius * arcSampler.angle) / pathLineStep)) * arcSteps;
      }
    }

    // Each cell takes four vertices of three floats each, and one index entry.
    vertexCount = cubesCount * 4;
    indexCount = cubesCount;

    vertices = new float[vertexCount * 3];
    normals = new float[vertexCount * 3];
    indices = new int[indexCount];

    Point3f line1 = new Point3f();
    Point3f line2 = new Point3f();
    Point3f edge1 = new Point3f();
    Point3f edge2 = new Point3f();
    int cubeId = 0;

    // filling in the vertices
    for (int segNumber = 0; segNumber < segmentsCount; segNumber++) {
      MarkupSegment segment = curve.getSegment(segNumber);
      if (segment instanceof MarkupSegmentLine) {
        // The y coordinate is negated when line endpoints are read.
        line1.set((float) segment.getStartX(), -(float) segment.getStartY(), (float) segment.getStartZ());
        line2.set((float) segment.getEndX(), -(float) segment.getEndY(), (float) segment.getEndZ());
        scratchVectorN.set(line2);
        scratchVectorN.sub(line1);
        scratchVectorN.normalize();
        scratchVectorI.set(scratchVectorN);
        scratchVectorI.scale(pathLineStep);
        scratchVectorG.set(scratchVectorN);
        // scratchVectorG spans only the drawn part of a cell, while scratchVectorI moves both
        // edges a full step forward each iteration.
        scratchVectorG.scale(pathLineStep - gap);
        edge1.set(line1);
        edge2.set(line1);
        edge2.add(scratchVectorG);

        // The same floor division as the first pass, so the line fills exactly the counted cells.
        int steps = (int) (segment.length() / pathLineStep);
        for (int i = 0; i < steps; i++) {
          cornerPoints.setStraightWall(edge1, edge2, zLevel, ribbonWidthKoeff);
          cornerPoints.buildGeometry(vertices, normals, indices, cubeId, 1);
          cubeId++;
          edge1.add(scratchVectorI);
          edge2.add(scratchVectorI);
        }
      } else if (segment instanceof MarkupSegmentArc) {
        MarkupSegmentArc arc = (MarkupSegmentArc) segment;
        arcSampler.load(arc, true);
        // emitArcFaces returns how many cells it wrote, which moves cubeId past them for the next
        // call.
        cubeId += emitArcFaces(ribbonWidthKoeff, zLevel, arcSampler, vertices, normals, indices, cubeId);
        arcSampler.load(arc, false);
        cubeId += emitArcFaces(ribbonWidthKoeff, zLevel, arcSampler, vertices, normals, indices, cubeId);
      }
    }
  }

  /**
   * Writes the cells of one loaded arc side starting at startCubeId and returns how many it wrote.
   * steps uses partSize times defaultRadius, which is pathLineStep in the caller, so it matches
   * the first-pass count. Each cell is split into arcSteps sub-cells that together cover only the
   * angle of the drawn part.
   */
  private int emitArcFaces(float partSize, float zLevel, ArcParams arcBuilder, float[] vertices, float[] normals, int[] indices, int startCubeId) {
    int cubeId = startCubeId;
    int steps = (int) (Math.abs(arcBuilder.radius * arcBuilder.angle) / (partSize * defaultRadius));
    int subSteps = arcSteps;
    // tetta is the angular step from one cell to the next, signed by angleFactor; subTetta is the
    // angle of the drawn part, defaultRadius minus defaultThickness scaled by partSize.
    double tetta = arcBuilder.angleFactor * (partSize * defaultRadius) / arcBuilder.radius;
    double subTetta = partSize * (defaultRadius - defaultThickness) / arcBuilder.radius;
    double subTettaStep = arcBuilder.angleFactor * subTetta / subSteps;

    for (int i3 = 0; i3 < steps; i3++) {
      double phi = arcBuilder.startAngle + i3 * tetta;
      for (int i2 = 0; i2 < subSteps; i2++) {
        double psi = phi + i2 * subTettaStep;
        // z is interpolated linearly over the arc: a sub-cell at half of the arc's angle gets the
        // midpoint of startZ and endZ, and end uses the angle one sub-step further on.
        float start = (float) (arcBuilder.startZ + Math.abs((psi - arcBuilder.startAngle) / arcBuilder.angle) * (arcBuilder.endZ - arcBuilder.startZ));
        float end = (float) (arcBuilder.startZ + Math.abs((psi - arcBuilder.startAngle + subTettaStep) / arcBuilder.angle) * (arcBuilder.endZ - arcBuilder.startZ));
        cornerPoints.setArc(
                arcBuilder.radius,
                partSize,
                zLevel,
                psi,
                subTettaStep,
                arcBuilder.centerX,
                arcBuilder.centerY,
                start,
                end);

        cornerPoints.buildGeometry(vertices, normals, indices, cubeId, 1);
        cubeId++;
      }
    }
    // The count written here is what the caller adds to its own cubeId.
    return cubeId - startCubeId;
  }
}
