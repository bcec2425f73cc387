package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.sync.RectangleChange;

import java.awt.Paint;

import javax.vecmath.Point3f;

/**
 * A rectangle (or a rectangular node or wall) as a box from its corner: its top and bottom faces in
 * its fill, its side walls in its line paint. A face without a paint is not built.
 */
class RectangleMesh extends BufferedNode
{
  private static final int TOP_AND_BOTTOM = 1 | 2;
  private static final int SIDES = 4 | 8 | 16 | 32;

  private final SegmentMeshBuilder box = new SegmentMeshBuilder();

  RectangleMesh()
  {
    ensureBufferCount(2);
  }

  void update(RectangleChange change, TextureResolver resolver)
  {
    final float width = (float) change.width;
    // the scene's y axis points the other way
    final float halfHeight = (float) change.height / 2;
    box.setStraightWall(new Point3f(0, -halfHeight, 0), new Point3f(width, -halfHeight, 0), (float) change.zHeight, halfHeight);
    build(extraBuffers.get(0), TOP_AND_BOTTOM, change.fillPaint, resolver);
    build(extraBuffers.get(1), SIDES, change.linePaint, resolver);
  }

  private void build(TriangleStripShape buffer, int faces, Paint paint, TextureResolver resolver)
  {
    if (paint == null)
    {
      buffer.allocate(0, 0);
    }
    else
    {
      buffer.allocateVertices(Integer.bitCount(faces));
      box.writeWithFlags(buffer, faces);
    }
    buffer.setPaint(paint);
    buffer.setTexture(paint, resolver);
    buffer.addGeometryTo(this);
    buffer.addShapeTo(this);
  }
}
