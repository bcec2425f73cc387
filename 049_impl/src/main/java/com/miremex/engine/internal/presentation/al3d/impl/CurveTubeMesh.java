/*
 * Generates a tube-like mesh along a circular markup curve and writes positions, normals and
 * indices into the inherited vertices, normals and indices arrays. buildCurveMesh first sizes
 * those arrays from the number of line and arc segments and from the flag settings of its helper
 * builders. It then fills them in a fixed order: walls at two heights, joins, end caps, rings, and
 * two rows of evenly spaced cross walls. Each add call writes at the shared writeOffset and
 * returns an amount that the caller adds to writeOffset before the next call, so the calls must
 * run one after another.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Position;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/** Builds tube mesh geometry along a circular curve.
 */
public class CurveTubeMesh extends MarkupCurveMesh
{
  /**
   * Shared by both end caps of the curve.
   */
  private CircularSweepMesh startCap = new CircularSweepMesh();
  /**
   * Builds the evenly spaced rings between the two ends.
   */
  private CircularSweepMesh ringSweep = new CircularSweepMesh();
  private SegmentMeshBuilder segmentBuilder = new SegmentMeshBuilder();
  /**
   * Scratch position that samplePosition overwrites on each call.
   */
  private Position position = new Position();

  @Override public void setGeometry(com.miremex.engine.internal.params.CurveParams geometry)
  {
    CircularCurve curve = geometry.curve;
    float width = geometry.width;    
    // The inner gap is a third of the width, so a width of 9 gives an innerGap of 3.
    buildCurveMesh(curve, width, width / 3);
  }

  @Override protected void buildCurveMesh(CircularCurve curve, float boxWidth, float innerGap)
  {    
    // Starts at level -innerGap with no offset and no start angle. With innerGap 3 the lower walls
    // sit at z -3 and the upper walls at -3 + 3 - 0.3 = -0.3.
    buildCurveMesh(curve, boxWidth, innerGap, -innerGap, 0, 0);
  }
  
  public void buildCurveMesh(
      CircularCurve curve, float boxWidth, float innerGap, float base, double offset, double start)
  {
    final float segmentThickness = innerGap / 10;
    final float segmentLength = boxWidth;

    // dust is the phase of offset within one segment length and shifts the cross walls; offset 20
    // with segment length 9 gives 2.
    final double dust = offset % segmentLength;
    final float radius = innerGap / 2;
    final float sweepWidth = radius - segmentThickness;
    final float caseWidth = boxWidth;
    final float thicknessStep = segmentThickness * 2;
    final int SWEEP_SEGS = 7;
    final int SWEEP_FLAGS = 63;
    final int WALL_FLAGS = 63;

    // The flags are set before the capacity sums below, which read them back through getFlags.
    ringSweep.setSegmentCount(SWEEP_SEGS);
    ringSweep.setFlags(SWEEP_FLAGS);
    ringSweep.setStartAngle(start);

    segmentBuilder.setFlags(WALL_FLAGS);
    startCap.setFlags(WALL_FLAGS);

    final double curveLength = curve.length();
    // Rounds the curve length to the nearest whole number of segment lengths. Length 25 with
    // segment length 9 gives (25 + 4.5) / 9 = 3.27, so 3 sweeps and 2 intermediate rings.
    final int sweepCount = (int) ((curveLength + segmentLength / 2) / segmentLength);
    final int finalSweepCount = sweepCount - 1;

    // calculate buffer capacities
    int segCount = curve.getSegmentCount();
    int smallCurves = 0;
    int caps = 0;
    // Each line segment counts once toward the wall capacity, and each arc counts twice.
    for (int i = 0; i < segCount; ++i)
    {      
      MarkupSegment segment = curve.getSegment(i);
      if (segment instanceof MarkupSegmentLine)
      {
        ++smallCurves;
      }
      else if (segment instanceof MarkupSegmentArc)
      {
        caps += 2;
      }
    }

    int wallVertexCount = cornerPoints.adjustFlags(15);
    int smallCaps = wallVertexCount;
    int bigCaps = wallVertexCount;
    int roundCaps = 2;

    int pinCount = (segCount - 1) * 3;
    int endSweepCount = startCap.getFlags() * roundCaps;
    // Math.max keeps this term at zero when the curve is shorter than half a segment length,
    // because sweepCount is then 0 and finalSweepCount is -1.
    int sweepCount_ = ringSweep.getFlags() * Math.max(0, finalSweepCount);
    int outerWalls = 2 * segmentBuilder.getFlags() * sweepCount;

    // Sums the space for every part written below; the arc walls are multiplied by arcSteps.
    indexCount = smallCaps * (smallCurves * 2) + bigCaps * (caps * 2) * CurveTubeMesh.arcSteps
        + pinCount * 2 + endSweepCount + sweepCount_ + outerWalls;
    writeOffset = 0;
    // Vertex storage is four times the index count, at three floats per vertex. The arrays are
    // reallocated on every build, and writeOffset restarts at zero.
    vertexCount = indexCount * 4;

    vertices = new float[vertexCount * 3];
    normals = new float[vertexCount * 3];
    indices = new int[indexCount];

    // walls along the curve at the lower and upper levels
    addSegments(curve, boxWidth, segmentThickness, base);
    addSegments(curve, boxWidth, segmentThickness, base + innerGap - segmentThickness);

    // joins between consecutive segments
    for (int i = 0; i < segCount - 1; ++i)
    {
      MarkupSegment seg1 = curve.getSegment(i);
      MarkupSegment seg2 = curve.getSegment((i + 1) % segCount);

      // Each join is emitted at both wall levels, matching the two addSegments passes.
      addJoin(seg1, seg2, boxWidth, segmentThickness, base);
      addJoin(seg1, seg2, boxWidth, segmentThickness, base + innerGap - segmentThickness);
    }

    // round caps at both curve ends
    MarkupSegment bSegs = curve.getSegment(0);
    // The first and last segments are read here, so the curve must have at least one segment. Both
    // cap centers are then raised to the lower level.
    MarkupSegment lSegs = curve.getSegment(segCount - 1);

    Point3f bPos = GeometryUtil.segmentStart(bSegs);
    Point3f lPos = GeometryUtil.segmentEnd(lSegs);
    bPos.z += base;
    lPos.z += base;

    Vector3f bDir;
    // The cap direction is read from cornerPoints after emitSegment fills it: the start edge
    // normal when emitSegment returns 16, and the end edge normal otherwise.
    bDir = emitSegment(bSegs, true, boxWidth, innerGap, cornerPoints, base) == 16
        ? new Vector3f(cornerPoints.edgeNormalStart) : new Vector3f(cornerPoints.edgeNormalEnd);

    Vector3f lDir;
    lDir = emitSegment(lSegs, false, boxWidth, innerGap, cornerPoints, base) == 16
        ? new Vector3f(cornerPoints.edgeNormalStart) : new Vector3f(cornerPoints.edgeNormalEnd);

    // Both caps use startCap, with radius as the lift and boxWidth as the half-span.
    writeOffset += addRing(startCap, bPos, bDir, radius, boxWidth);
    writeOffset += addRing(startCap, lPos, lDir, radius, boxWidth);

    // rings along the curve
    Point3f pos = new Point3f();
    Vector3f dir = new Vector3f();

    for (int i = 0; i < finalSweepCount; ++i)
    {
      // Rings sit one segment length apart, starting at boxWidth and clamped to the curve end.
      // With segment length 9 and curve length 25 they fall at 9 and 18.
      samplePosition(curve, base + segmentThickness, pos, dir,
          (float) Math.min(boxWidth + i * segmentLength, curveLength));
      writeOffset += addRing(ringSweep, pos, dir, sweepWidth, caseWidth);
    }

    for (int i = 0; i < sweepCount; ++i)
    {
      // Lower cross walls start at segmentLength - dust. With dust 0 they fall at 9, 18 and 27,
      // and 27 is clamped to 25.
      samplePosition(curve, base - segmentThickness, pos, dir,
          (float) Math.min((float) (segmentLength - dust + i * segmentLength), curveLength));
      writeOffset += addWall(segmentBuilder, pos, dir, segmentThickness, thicknessStep, caseWidth);
    }

    for (int i = 0; i < sweepCount; ++i)
    {
      // Upper cross walls start at dust instead, which gives 0, 9 and 18 in the same case, so the
      // two rows are staggered.
      samplePosition(curve, base + innerGap - segmentThickness, pos, dir,
          (float) Math.min((float) (dust + i * segmentLength), curveLength));
      writeOffset += addWall(segmentBuilder, pos, dir, segmentThickness, thicknessStep, segmentLength);
    }
  }

  /** Adds a straight wall section across the curve at the given point. */
  private int addWall(
      SegmentMeshBuilder mesh, Point3f p, Vector3f offset, float height, float thickness, float length)
  {
    // Rotates dir a quarter turn in the XY plane: a dir of (0,-1,0) gives a normal of (-1,0,0).
    // The wall then spans height along that normal, centered on p.
    Vector3f normal = new Vector3f(offset.y, -offset.x, offset.z);
    Point3f p1 = new Point3f(p);
    p1 = GeometryUtil.addScaled(p1, normal, -height / 2);
    Point3f p2 = new Point3f(p);
    p2 = GeometryUtil.addScaled(p2, normal, height / 2);

    mesh.setStraightWall(p1, p2, thickness, length);
    // Writes at the current writeOffset and returns the amount the caller must add to it.
    return mesh.buildGeometry(vertices, normals, indices, writeOffset, 63);
  }

  /**
   * Extracts center points and orientations of markup sample points.
   */
  private void samplePosition(CircularCurve curve, float baseZ, Point3f p, Vector3f offset, float toOffset)
  {
    curve.getPositionAtOffset(toOffset, position);

    // Adding a quarter turn makes offset perpendicular to the rotation; rotation 0 gives (0,-1,0).
    // Y is negated for both the direction and the point, which flips the y axis of the markup.
    double angle = position.getRotation() + Math.PI / 2;
    offset.set((float) Math.cos(angle), -(float) Math.sin(angle), 0);
    p.set((float) position.getX(), -(float) position.getY(), (float) position.getZ());
    p.z += baseZ;
  }
  
  /** Adds a sweep between two points offset along the direction and raised by the height. */
  private int addRing(CircularSweepMesh mesh, Point3f p, Vector3f offset, float height, float length)
  {
    // p is copied before scaling so that the caller's point is left unchanged. The two endpoints
    // lie length away on either side of p along offset.
    Point3f p1 = GeometryUtil.addScaled(new Point3f(p), offset, length);
    Point3f p2 = GeometryUtil.addScaled(new Point3f(p), offset, -length);
    // Both ends are lifted by height, so a ring of radius 1.5 rises 1.5 above the sampled point.
    p1.z += height;
    p2.z += height;

    mesh.setEndpoints(p1, p2, height);
    return mesh.buildGeometry(vertices, normals, indices, writeOffset, 63);
  }
}
