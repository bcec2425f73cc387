package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.markup.StorageTank;
import com.miremex.engine.internal.sync.StorageTankChange;

import javax.vecmath.Point3f;

/**
 * A storage tank as an upright cylinder around its position, of its diameter and height, in its
 * paint; inside it, the batches of its content stacked from the bottom, each a cylinder as high as
 * its share of the capacity, in the batch's color.
 */
class StorageTankShape extends BufferedNode
{
  private final CircularSweepMesh sweep = new CircularSweepMesh();

  void update(StorageTankChange change, TextureResolver resolver)
  {
    final StorageTank tank = (StorageTank) change.getShape();
    final double radius = tank.getDiameter() / 2;
    final float height = (float) change.height;
    sweep.setSegmentCount(GeometryUtil.computeSegmentCount(radius, 0, 2 * Math.PI, 3, 4, 128, true));
    sweep.setFlags(15);

    boundsBuffers.allocateVertices(sweep.getFlags());
    new CylinderShape(new Point3f(0, 0, 0), new Point3f(0, 0, height)).apply(boundsBuffers, sweep, radius);
    boundsBuffers.setPaint(change.paint);
    boundsBuffers.setTexture(change.paint, resolver);
    boundsBuffers.addGeometryTo(this);
    boundsBuffers.addShapeTo(this);

    final int batches = change.batchSizes.size();
    ensureBufferCount(batches);
    extraBuffers.forEach(buffer -> buffer.allocate(0, 0));
    // the content is drawn just inside the wall
    final double innerRadius = radius * 0.99;
    float level = 0;
    for (int i = 0; i < batches && change.capacity > 0; i++)
    {
      final float top = level + (float) (height * change.batchSizes.get(i) / change.capacity);
      final TriangleStripShape buffer = extraBuffers.get(i);
      if (top > level)
      {
        buffer.allocateVertices(sweep.getFlags());
        new CylinderShape(new Point3f(0, 0, level), new Point3f(0, 0, top)).apply(buffer, sweep, innerRadius);
      }
      buffer.setPaint(change.batchPaints.get(i));
      buffer.addGeometryTo(this);
      buffer.addShapeTo(this);
      level = top;
    }
  }
}
