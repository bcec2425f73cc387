package com.miremex.engine.internal.presentation.al3d.impl;

import java.awt.Paint;

/**
 * Shows the mesh built along a markup curve in a strip buffer of a node.
 */
final class CurveMeshes
{
  private CurveMeshes()
  {
  }

  /** Puts the mesh (none when the curve gave none) into the buffer in the given paint. */
  static void show(AbstractNodeElement node, TriangleStripShape buffer, MarkupCurveMesh mesh, Paint paint, TextureResolver resolver)
  {
    if (mesh.vertices == null)
    {
      buffer.allocate(0, 0);
    }
    else
    {
      buffer.setData(mesh.vertices, mesh.normals, mesh.indices);
    }
    buffer.setPaint(paint);
    buffer.setTexture(paint, resolver);
    buffer.addGeometryTo(node);
    buffer.addShapeTo(node);
  }
}
