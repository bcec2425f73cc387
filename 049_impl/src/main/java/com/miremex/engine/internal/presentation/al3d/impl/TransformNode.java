package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.params.RotationParams;

/**
 * The node of a phantom of a 3D shape: it shows the content of its target's node (shared, so it is
 * not copied) under its own transform.
 */
class TransformNode extends TransformedNode
{
  private TransformedNode target;

  /** Applies the phantom's tilt out of its plane. */
  void setRotation(RotationParams rotation)
  {
    applyRotation(rotation);
  }

  /** Shows the content of the given node (null: nothing). */
  void setTarget(TransformedNode newTarget)
  {
    if (newTarget == target)
    {
      return;
    }
    if (target != null)
    {
      transformGroup.removeChild(target.getSharedNode());
    }
    target = newTarget;
    if (newTarget != null)
    {
      addChildNode(newTarget.getSharedNode());
    }
  }
}
