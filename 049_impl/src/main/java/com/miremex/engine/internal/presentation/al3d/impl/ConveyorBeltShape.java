package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.sync.ConveyorChange;

/**
 * A bulk conveyor belt as a band of its width along its curve, in its paint.
 */
class ConveyorBeltShape extends BufferedNode
{
  private final MarkupCurveMesh belt = new MarkupCurveMesh();

  ConveyorBeltShape()
  {
    ensureBufferCount(1);
  }

  void update(ConveyorChange change, TextureResolver resolver)
  {
    belt.setGeometry(change);
    CurveMeshes.show(this, extraBuffers.get(0), belt, change.paint, resolver);
  }
}
