package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Position;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentLine;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

/**
 * Builds a band along a path of markup segments: a box of the given half width around each piece
 * of the path (a line is one piece, any other segment is followed in short straight pieces), from
 * the path's level shifted by zShift up to the given level. The flags choose the faces of each box
 * as {@link SegmentMeshBuilder} does; boxes of neighbouring pieces meet at their centre lines.
 */
class PolylineMesh extends GeometryBuilder
{
  /** How pieces meet at a corner. */
  enum LineJoin
  {
    miter
  }

  private static final int END_FACES = 16 | 32;
  /** Length of the straight pieces a curved segment is followed in. */
  private static final double PIECE_LENGTH = 10;

  private final SegmentMeshBuilder box = new SegmentMeshBuilder();
  private final List<Point3f> starts = new ArrayList<Point3f>();
  private final List<Point3f> ends = new ArrayList<Point3f>();
  private LineJoin lineJoin = LineJoin.miter;
  private float halfWidth;
  private float height;
  private boolean capped;

  void setLineJoin(LineJoin lineJoin)
  {
    this.lineJoin = lineJoin;
  }

  /**
   * Sets the path to build next: its half width, the level of the band's top, how far below it the
   * band starts (a negative shift), whether the ends of its pieces are closed by end faces, and
   * whether the path closes back to its start.
   */
  void configure(List<MarkupSegment> path, double halfWidth, double z, double zShift, boolean capped, boolean closed)
  {
    this.halfWidth = (float) halfWidth;
    this.height = (float) Math.max(0, -zShift);
    this.capped = capped;
    starts.clear();
    ends.clear();
    final float bottom = (float) (z - height);
    final Position p = new Position();
    for (MarkupSegment segment : path)
    {
      if (segment instanceof MarkupSegmentLine)
      {
        addPiece(segment.getStartX(), segment.getStartY(), segment.getEndX(), segment.getEndY(), bottom);
        continue;
      }
      final double length = segment.length();
      final int pieces = Math.max(1, (int) Math.ceil(length / PIECE_LENGTH));
      double x = segment.getStartX(), y = segment.getStartY();
      for (int i = 1; i <= pieces; i++)
      {
        segment.getPositionAtOffset(length * i / pieces, p);
        addPiece(x, y, p.x, p.y, bottom);
        x = p.x;
        y = p.y;
      }
    }
    if (closed && !starts.isEmpty())
    {
      final Point3f last = ends.get(ends.size() - 1), first = starts.get(0);
      if (!last.equals(first))
      {
        starts.add(new Point3f(last));
        ends.add(new Point3f(first));
      }
    }
  }

  private void addPiece(double x1, double y1, double x2, double y2, float z)
  {
    // the scene's y axis points the other way
    starts.add(new Point3f((float) x1, -(float) y1, z));
    ends.add(new Point3f((float) x2, -(float) y2, z));
  }

  private int faces(int flags)
  {
    return capped ? flags : flags & ~END_FACES;
  }

  /** Number of vertices the configured path takes with the current flags. */
  int vertexCount()
  {
    return starts.size() * box.adjustFlags(faces(flags)) * 4;
  }

  /** Writes the configured path at the buffer's current position. */
  void appendTo(TriangleStripShape target)
  {
    writeTo(target, false);
  }

  /** Writes the configured path into the buffer, sized for it. */
  @Override
  public int writeTo(TriangleStripShape target)
  {
    return writeTo(target, true);
  }

  private int writeTo(TriangleStripShape target, boolean allocate)
  {
    if (allocate)
    {
      target.allocateVertices(starts.size() * box.adjustFlags(faces(flags)));
    }
    return writeWithFlags(target, flags);
  }

  @Override
  public int adjustFlags(int flags)
  {
    return box.adjustFlags(faces(flags));
  }

  @Override
  public int buildGeometry(float[] vertices, float[] normals, int[] indices, int writeOffset, int flags)
  {
    int written = 0;
    for (int i = 0; i < starts.size(); i++)
    {
      box.setStraightWall(starts.get(i), ends.get(i), height, halfWidth);
      written += box.buildGeometry(vertices, normals, indices, writeOffset + written, faces(flags));
    }
    return written;
  }
}
