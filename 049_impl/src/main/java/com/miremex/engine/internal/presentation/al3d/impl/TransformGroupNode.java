package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.params.RotationParams;

/**
 * The node of a shape group: its children hang in its transform group.
 */
class TransformGroupNode extends ParentSlot
{
  TransformGroupNode()
  {
  }

  /** A group nested in another group. */
  TransformGroupNode(TransformGroupNode parent)
  {
    setParent(parent);
  }

  /** Applies the group's rotation out of the plane (around its pivot). */
  void setRotation(RotationParams rotation)
  {
    applyRotation(rotation);
  }
}
