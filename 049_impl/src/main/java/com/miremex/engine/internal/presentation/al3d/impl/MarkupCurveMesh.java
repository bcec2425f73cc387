/*
 * Builds vertex, normal and index arrays for a markup curve made of line and arc segments, plus
 * optional texture coordinates. setGeometry sizes all arrays once from segment counts. It then
 * writes segment walls, then a join for each corner, then end caps when the curve is open. Each
 * piece is loaded into the shared cornerPoints builder, which writes it at writeOffset; the offset
 * then advances, so each set call must be followed by buildGeometry before the next piece.
 * updateTextureCoords reads the arrays written by that build, so it must run after setGeometry.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.params.CurveParams;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.presentation.Texture;

import java.awt.Paint;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.TriangleStripArray;

public class MarkupCurveMesh
{
  ///////////////////////////////////////////////
  // Constants
  ///////////////////////////////////////////////

  public static int arcSteps = 20;

  public static float defaultRadius = 20;
  public static float defaultThickness  = 10;

  ///////////////////////////////////////////////
  // Members
  ///////////////////////////////////////////////

  protected SegmentMeshBuilder cornerPoints = new SegmentMeshBuilder();
  /**
   * arcSampler is shared by addSegments and emitSegment, and each loadWithOffset overwrites what
   * the previous piece loaded.
   */
  protected ArcParams          arcSampler   = new ArcParams();

  protected Vector3f scratchVectorN = new Vector3f();
  protected Vector3f scratchVectorI = new Vector3f();
  protected Vector3f scratchVectorG = new Vector3f();

  /**
   * vertices and normals hold three floats per vertex, while indices holds indexCount entries.
   */
  float[] vertices;
  float[] normals;
  int[]   indices;

  int indexCount;
  int vertexCount;

  /**
   * This is the next write position handed to buildGeometry; every build resets it to 0.
   */
  protected int writeOffset = 0;

  /**
   * When set, this holds two arrays, with 2 floats per vertex in the first and 3 in the second.
   */
  private float[][] texCoords;

  public MarkupCurveMesh()
  {
    texCoords = null;
  }

  public void updateTextureCoords(Paint paint, TextureResolver textureCache)
  {

    // Texture coordinates are cleared when the paint is not a Texture, or when setGeometry
    // disabled the mesh (vertices null), or when the curve had no segments.
    if (! (paint instanceof Texture) || vertices == null || vertexCount == 0)
    {
      texCoords  = null;
    }
    else
    {
      // For example, vertexCount 100 needs arrays of 200 and 300 floats.
      if (texCoords == null || texCoords[0].length != vertexCount * 2)
      {
        // Allocated when null or sized for another vertex count; otherwise later calls refill the same arrays.
        texCoords  = new float[][] {new float[vertexCount * 2], new float[vertexCount * 3]};
      }

      TextureInfo ts = textureCache.getTextureEntry((Texture) paint);

      GeometryUtil.fillStrokeGeometry(texCoords[0], texCoords[1], ts.strength, ts.shine, vertices, indices, indexCount);
    }
  }

  public void setTextureCoords(TriangleStripArray shape)
  {
    // When texCoords is null, the strip gets empty index and coordinate arrays, which removes any
    // earlier texture coordinates.
    shape.setTextureCoordinates(texCoords != null ? TransformedNode.texCoordIndices : TransformedNode.emptyIndices, texCoords != null ? texCoords : TransformedNode.emptyTexCoords);
  }

  public void setGeometry(CurveParams geometry)
  {
    // Only the arrays are dropped here; vertexCount and indexCount keep their last values.
    if (!geometry.enabled)
    {
      vertices = null;
      indices  = null;
      normals  = null;
    }
    else
    {
      final float thickness = geometry.width;
      final float radius    = geometry.height;

      buildCurveMesh(geometry.curve, thickness, radius);
    }
  }

  protected void buildCurveMesh(CircularCurve curve, float thickness, float radius)
  {
    boolean closed = curve.isClosed();

    // Every point's z is shifted by this offset before it is used.
    float z = 0;

    int segmentCount = curve.getSegmentCount();

    // A curve with no segments gives zero-length arrays and returns early.
    if (segmentCount == 0)
    {
      vertexCount = 0;
      indexCount = 0;

      vertices = new float[0];
      normals = new float[0];
      indices = new int[0];

      writeOffset = 0;

      return;
    }

    //count lines and arcs
    int lines = 0;
    int arcs = 0;

    // Each arc counts twice because addSegments loads it twice, with true and false, and samples
    // each load with addArc.
    for (Object angle : curve)
    {
      if (angle instanceof MarkupSegmentLine)
      {
        lines++;
      }
      else if (angle instanceof MarkupSegmentArc)
      {
        arcs += 2;
      }
    }

    //set dimensions
    int lineVerticesCount = 4;
    int arcVerticesCount  = 4;

    // A closed curve has one corner per segment, with the last joined back to the first, and no
    // end caps. An open curve of 3 segments has 2 corners and 2 caps.
    int closing = closed ? 0 : 2;
    int corners = closed ? segmentCount : (segmentCount - 1);

    int joinVerticesCount = corners * 3;
    int joinIndicesCount  = joinVerticesCount * 4;

    // dimensions
    indexCount  = lineVerticesCount * lines + arcVerticesCount * arcs * arcSteps + joinVerticesCount + closing;
    vertexCount = 4 * lineVerticesCount * lines + arcVerticesCount * arcs * 4 * arcSteps + joinIndicesCount + closing * 4;

    // allocate
    vertices = new float[vertexCount * 3];
    normals = new float[vertexCount * 3];
    indices = new int[indexCount];

    // The new build overwrites the arrays from the start.
    writeOffset = 0;

    addSegments(curve, thickness, radius, z);

    for (int i = 0; i < corners; i++)
    {
      // The modulo only wraps in the closed case, where the last segment joins segment 0.
      addJoin(curve.getSegment(i), curve.getSegment((i + 1) % segmentCount), thickness, radius, z);
    }

    if (!closed)
    {
      // The first segment is capped at its start and the last segment at its end.
      addSegmentEnd(curve.getSegment(0), true, thickness, radius, z);
      addSegmentEnd(curve.getSegment(segmentCount - 1), false, thickness, radius, z);
    }
  }

  /**
   * Line endpoints are shifted by z before addLine. Each arc is loaded once with true and once
   * with false, and each load is sampled by addArc into arcSteps pieces.
   */
  protected void addSegments(Iterable<MarkupSegment> line, float thickness, float radius, float z)
  {
    for (MarkupSegment angle : line)
    {
      if (angle instanceof MarkupSegmentLine)
      {
        Point3f p0 = GeometryUtil.segmentStart(angle);
        Point3f p1 = GeometryUtil.segmentEnd(angle);

        p0.z += z;
        p1.z += z;

        addLine(p0, p1, radius, thickness);
      }
      else if (angle instanceof MarkupSegmentArc)
      {
        MarkupSegmentArc a = (MarkupSegmentArc)angle;
        arcSampler.loadWithOffset(a, true, z);
        addArc(arcSampler, thickness, radius);

        arcSampler.loadWithOffset(a, false, z);
        addArc(arcSampler, thickness, radius);
      }
    }
  }

  /**
   * This matches buildCurveMesh but works on a list that is always treated as open. So n segments
   * give n − 1 joins and two end caps, and an empty list gives zero-length arrays.
   */
  protected void buildFromSegments(List<MarkupSegment> angles, float thickness, float radius, float z)
  {
    boolean closed = false;

    if (angles.isEmpty())
    {
      vertexCount = 0;
      indexCount = 0;

      // allocate
      vertices = new float[vertexCount * 3];
      normals = new float[vertexCount * 3];
      indices = new int[indexCount];

      writeOffset = 0;

      return;
    }

    int n = angles.size();

    //count lines and arcs
    int lines = 0;
    int arcs = 0;

    for (MarkupSegment angle : angles)
    {
      if (angle instanceof MarkupSegmentLine)
      {
        lines++;
      }
      else if (angle instanceof MarkupSegmentArc)
      {
        arcs += 2;
      }
    }

    //set dimensions
    int lineVerticesCount = 4;
    int arcVerticesCount  = 4;

    int closing = closed ? 0 : 2;
    int corners = closed ? n : (n - 1);

    int joinVerticesCount = corners * 3;
    int joinIndicesCount  = joinVerticesCount * 4;

    // dimensions
    indexCount  = lineVerticesCount * lines + arcVerticesCount * arcs * arcSteps + joinVerticesCount + closing;
    vertexCount = 4 * lineVerticesCount * lines + arcVerticesCount * arcs * 4 * arcSteps + joinIndicesCount + closing * 4;

    // allocate
    vertices = new float[vertexCount * 3];
    normals = new float[vertexCount * 3];
    indices = new int[indexCount];

    writeOffset = 0;

    addSegments(angles, thickness, radius, z);

    for (int i = 0; i < corners; i++)
    {
      addJoin(angles.get(i), angles.get((i + 1) % n), thickness, radius, z);
    }

    if (!closed)
    {
      addSegmentEnd(angles.get(0), true, thickness, radius, z);
      addSegmentEnd(angles.get(n - 1), false, thickness, radius, z);
    }
  }

  /**
   * The end corners of first and the start corners of second are gathered, using the codes from
   * emitSegment to choose which stored corners apply. The bottom and top midpoints at the first
   * segment's end are also taken. The orientation test picks which side's corners form the quad,
   * and it is written with type 19.
   */
  protected void addJoin(MarkupSegment first, MarkupSegment second, float depth, float width, float z)
  {
    // origins
    Point3f oinl = new Point3f();
    Point3f oouter = new Point3f();
    Point3f eouter = new Point3f();
    Point3f einl = new Point3f();
    Point3f oinl3 = new Point3f();
    Point3f einl3 = new Point3f();
    Point3f oouter3 = new Point3f();
    Point3f eouter3 = new Point3f();
    Point3f tmp_origin2 = new Point3f();
    Point3f tmp_origin4 = new Point3f();

    // terminals
    int l0 = emitSegment(first, false, depth, width, cornerPoints, z);

    // Code 32 means first's geometry is in its end corners; otherwise its start corners hold the
    // joining edge.
    if (l0 == 32)
    {
      oinl.set(cornerPoints.baseEndB);
      oouter.set(cornerPoints.baseEndA);
      oinl3.set(cornerPoints.topEndB);
      oouter3.set(cornerPoints.topEndA);
    }
    else
    {
      oouter.set(cornerPoints.baseStartB);
      oinl.set(cornerPoints.baseStartA);
      oouter3.set(cornerPoints.topStartB);
      oinl3.set(cornerPoints.topStartA);
    }

    int l4 = emitSegment(second, true, depth, width, cornerPoints, z);

    if (l4 == 16)
    {
      einl.set(cornerPoints.baseStartA);
      eouter.set(cornerPoints.baseStartB);
      einl3.set(cornerPoints.topStartA);
      eouter3.set(cornerPoints.topStartB);
    }
    else
    {
      einl.set(cornerPoints.baseEndB);
      eouter.set(cornerPoints.baseEndA);
      einl3.set(cornerPoints.topEndB);
      eouter3.set(cornerPoints.topEndA);
    }

    tmp_origin2.set((oinl.x + oouter.x) / 2, (oinl.y + oouter.y) / 2, oinl.z);
    tmp_origin4.set((oinl3.x + oouter3.x) / 2, (oinl3.y + oouter3.y) / 2, oinl3.z);

    // build segments
    if (GeometryUtil.isCounterClockwise(tmp_origin2, oinl, eouter))
    {
      cornerPoints.setQuad(oinl, eouter, oinl3, eouter3, tmp_origin2, tmp_origin2, tmp_origin4, tmp_origin4);
    }
    else
    {
      cornerPoints.setQuad(einl, oouter, einl3, oouter3, tmp_origin2, tmp_origin2, tmp_origin4, tmp_origin4);
    }

    final int written = cornerPoints.buildGeometry(vertices, normals, indices, writeOffset, 19);
    writeOffset += written;
  }


  /**
   * Loads sgm's wall into cornerPoints and returns a side code, 16 or 32, or 0 for any other
   * segment type. A line gives 16 at its start and 32 at its end. An arc at its start gives 16
   * when angleFactor is negative, and at its end the codes are swapped.
   */
  protected int emitSegment(MarkupSegment sgm, boolean start, float depth, float width, SegmentMeshBuilder pts, float z)
  {
    int outer = 0;

    if (sgm instanceof MarkupSegmentLine)
    {
      Point3f p0 = GeometryUtil.segmentStart(sgm);
      Point3f p1 = GeometryUtil.segmentEnd(sgm);

      p0.z += z;
      p1.z += z;

      cornerPoints.setStraightWall(p0, p1, width, depth);
      outer = start ? 16 : 32;
    }
    else if (sgm instanceof MarkupSegmentArc)
    {
      MarkupSegmentArc a = (MarkupSegmentArc)sgm;
      arcSampler.loadWithOffset(a, start, z);

      // If the requested end has radius zero, the opposite end is loaded instead.
      if (GeometryUtil.isZero(arcSampler.radius))
      {
        arcSampler.loadWithOffset(a, !start, z);
      }

      cornerPoints.setArcSegment(arcSampler, depth, width);

      if (start)
      {
        outer = arcSampler.angleFactor < 0 ? 16 : 32;
      }
      else
      {
        outer = arcSampler.angleFactor < 0 ? 32 : 16;
      }

    }

    return outer;
  }

  private void addSegmentEnd(MarkupSegment sgm, boolean s, float depth, float width, float z)
  {
    // The side code from emitSegment is passed straight to buildGeometry as the geometry type.
    final int type = emitSegment(sgm, s, depth, width, cornerPoints, z);
    final int written = cornerPoints.buildGeometry(vertices, normals, indices, writeOffset, type);
    writeOffset += written;
  }

  private void addCircle(Point3f center, float depth, float width)
  {
    final int steps = arcSteps;
    // This steps clockwise around a full turn; with 20 steps each slice spans −0.314 rad (−18°).
    final double sweepspeed = -2 * Math.PI / steps;

    for (int step = 0; step < steps; step++)
    {
      cornerPoints.setArc(depth / 2, depth / 2, width, (sweepspeed) * step, sweepspeed, center.x, center.y, center.z,
              center.z);

      final int valid_4_4 = cornerPoints.buildGeometry(vertices, normals, indices, writeOffset, 7);
      writeOffset += valid_4_4;
    }
  }

  protected void addArc(ArcParams angle, float depth, float width)
  {
    final int steps = arcSteps;
    // With angle π/2, factor 1 and 20 steps, each step is about 0.0785 rad. z is interpolated
    // linearly: startZ 0 and endZ 2 give span 0.1, so step 3 covers z from 0.3 to 0.4.
    final double angleStep = angle.angleFactor * angle.angle / steps;
    final float span = (float) ((angle.endZ - angle.startZ) / steps);
    for (int step = 0; step < steps; step++)
    {
      final float sweep = (float) (angle.startZ + span * step);
      final float span1 = sweep + span;
      double angle0 = angle.startAngle + angleStep * step;
      cornerPoints.setArc(angle.radius, depth, width, angle0, angleStep, angle.centerX, angle.centerY, sweep, span1);
      cornerPoints.buildGeometry(vertices, normals, indices, writeOffset, 15);
      // The offset advances by a fixed 4 per step rather than by buildGeometry's return value.
      writeOffset += 4;
    }
  }

  protected void addLine(Point3f p0, Point3f p3, float depth, float width)
  {
    // One straight wall is written with type 15, and the offset advances by a fixed 4.
    cornerPoints.setStraightWall(p0, p3, depth, width);
    cornerPoints.buildGeometry(vertices, normals, indices, writeOffset, 15);
    writeOffset += 4;
  }
}
