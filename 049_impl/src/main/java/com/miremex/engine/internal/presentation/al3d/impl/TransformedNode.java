package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.params.AffineParams;
import com.miremex.engine.internal.params.RotationParams;

import javax.vecmath.Matrix4f;

import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.SharedNode;
import org.j3d.aviatrix3d.TransformGroup;

/**
 *
 * Scene node that holds child nodes in a transform group and applies a transformation to them
 * 
 */
class TransformedNode extends AbstractNodeElement
{
  /**
   * {2, 3} goes with the two texture-coordinate arrays that MarkupCurveMesh builds.
   */
  final static int[] singleTexCoordIndex  = new int[] {2};
  final static int[] texCoordIndices      = new int[] {2, 3};
  final static int[] emptyIndices         = new int[0];
  final static float[][] emptyTexCoords   = new float[0][0];

  /**
   * javax.vecmath's Matrix4f() is all zeros, not identity. Applying it scales every child to a
   * point, which is how a hidden node vanishes.
   */
  private final static Matrix4f identity = new Matrix4f();

  /**
   * Group holding the child nodes
   */
  final TransformGroup transformGroup;

  /**
   * Scene graph top node, wrapper for transformGroup
   */
  private final SharedNode sharedNode;

  /**
   * Transformation matrix
   */
  final Matrix4f transform;

  /**
   * Placement from setTransformParams and tilt from applyRotation; transform is placement times tilt
   */
  private final Matrix4f placement = new Matrix4f();
  private final Matrix4f tilt = new Matrix4f();

  /**
   * Whether the transformation matrix is currently applied to the group
   */
  private boolean dirty = true;

  /**
   * Is visible flag
   */
  boolean visible = true;


  int suspendCount = 0;

  /**
   * Create new transform stack node
   */
  TransformedNode()
  {
    transformGroup = new TransformGroup();
    transformGroup.setUserData(this);

    transform = new Matrix4f();
    transform.setIdentity();
    placement.setIdentity();
    tilt.setIdentity();

    sharedNode = new SharedNode();
    sharedNode.setChild(transformGroup);
    sharedNode.setUserData(this);
  }

  boolean checkVisible(boolean affected)
  {
    // A suspended node reports visible regardless of its parents; otherwise it needs a parent that
    // is visible too.
    if (isSuspended())
    {
      return true;
    }
    else
    {
      if (!visible || (parent == null) || !parent.checkVisible(false))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
  }

  boolean isSuspended()
  {
    if (suspendCount > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  void onActivate()
  {
  }

  void onDeactivate()
  {
  }

  /**
   * Add 3D node to contained elements graph
   */
  void addChildNode(final Node child)
  {
    // A live group is changed from inside the bounds-change callback rather than directly.
    if (transformGroup.isLive())
    {
      transformGroup.boundsChanged(new NodeUpdateListener()
      {
        @Override
        public void updateNodeBoundsChanges(Object src)
        {
          transformGroup.addChild(child);
        }

        @Override
        public void updateNodeDataChanges(Object arg0)
        {
        }
      });
    }
    else
    {
      transformGroup.addChild(child);
    }
  }

  /**
   * Set translation, rotation and scaling from external transformation
   * <p>
   * NB. the result transform object will be setup using a math convention of a system with Y axis pointing upwards so
   * the offset Y value is negated
   *
   * @param transformation - the parameters object
   */
  void setTransformParams(final AffineParams transformation)
  {
    // The tilt last set by applyRotation is kept under the new placement.
    computeMatrix(transformation, placement);
    transform.mul(placement, tilt);

    // While hidden (dirty false), the matrix is stored but not applied; refresh applies it once
    // visible again.
    if (dirty)
    {
      if (transformGroup.isLive())
      {
        transformGroup.boundsChanged(this);
      }
      else
      {
        applyCurrentTransform();
      }
    }
  }

  void applyRotation(final RotationParams r)
  {
    final double rotateToXAxis = r.axisAngle;
    final double angle = r.angle;
    final double cx = r.offsetX;
    final double cy = r.offsetY;

    final boolean alongX = Math.abs(Math.cos(rotateToXAxis)) > Math.abs(Math.sin(rotateToXAxis));

    Matrix4f transformMatrix = new Matrix4f();
    transformMatrix.setIdentity();
    // Composed as T·R·S·T⁻¹, so points move to the pivot, are scaled and rotated, then moved back.
    transformMatrix.m03 = (float) cx;
    transformMatrix.m13 = -(float) cy;// Y axis points upwards

    final Matrix4f transformMatrixInv = new Matrix4f(transformMatrix);
    transformMatrixInv.m03 = -transformMatrixInv.m03;
    transformMatrixInv.m13 = -transformMatrixInv.m13;

    final Matrix4f scaleMatrix = new Matrix4f();
    scaleMatrix.setIdentity();
    final float c = 1;
    final float b = 0;

    final float cosA = (float) Math.cos(angle);
    final float sinA = (float) Math.sin(angle);

    // Stretches by 1/cos, e.g. an angle of π/3 gives cos 0.5 and scale 2. At cos 0 the scale falls
    // back to 1 to avoid dividing by zero.
    final float sx = cosA == 0 ? 1 : 1 / cosA;

    if (alongX)
    {
      scaleMatrix.m00 = sx;
    }
    else
    {
      scaleMatrix.m11 = sx;
    }


    final Matrix4f rotateMatrix = new Matrix4f();
    rotateMatrix.setIdentity();

    if (alongX)
    {
      rotateMatrix.m00 = cosA;
      rotateMatrix.m02 = -sinA;

      rotateMatrix.m20 = sinA;
      rotateMatrix.m22 = cosA;
    }
    else
    {
      rotateMatrix.m11 = cosA;
      rotateMatrix.m12 = sinA;

      rotateMatrix.m21 = -sinA;
      rotateMatrix.m22 = cosA;
    }

    transformMatrix.mul(rotateMatrix);
    transformMatrix.mul(scaleMatrix);
    transformMatrix.mul(transformMatrixInv);

    // Replaces the earlier tilt; a zero angle gives the identity, which removes it.
    tilt.set(transformMatrix);
    transform.mul(placement, tilt);

    if (dirty)
    {
      if (transformGroup.isLive())
      {
        transformGroup.boundsChanged(this);
      }
      else
      {
        applyCurrentTransform();
      }
    }
  }

  private static void computeMatrix(final AffineParams transformation, final Matrix4f reuseTransform)
  {
    if (transformation.rotation == 0)
    {
      reuseTransform.m00 = (float) transformation.scaleX;
      reuseTransform.m11 = (float) transformation.scaleY;
      reuseTransform.m10 = 0;
      reuseTransform.m01 = 0;
    }
    else
    {
      if (transformation.scaleX == transformation.scaleY)
      {
        // Example: scale 2 and rotation π/2 give m00 = m11 ≈ 0, m01 = 2, m10 = -2.
        reuseTransform.m00 = reuseTransform.m11 = (float) (transformation.scaleX * Math.cos(transformation.rotation));
        reuseTransform.m01 = (float) (transformation.scaleX * Math.sin(transformation.rotation));
        reuseTransform.m10 = -reuseTransform.m01;
      }
      else
      {
        double cos = Math.cos(transformation.rotation);
        double sin = Math.sin(transformation.rotation);

        reuseTransform.m00 = (float) (transformation.scaleX * cos);
        reuseTransform.m11 = (float) (transformation.scaleY * cos);

        reuseTransform.m01 = (float) (transformation.scaleY * sin);
        reuseTransform.m10 = -(float) (transformation.scaleX * sin);
      }
    }
    reuseTransform.m22 = (float) transformation.scaleZ;

    reuseTransform.m03 = transformation.offsetX;
    reuseTransform.m13 = -transformation.offsetY;// Y axis points upwards
    reuseTransform.m23 = transformation.offsetZ;
  }

  /**
   * Get shared resolved Avx2 node
   *
   * @return SharedNode - top node as SharedNode wrapper, {@link SharedNode}
   */
  final SharedNode getSharedNode()
  {
    return sharedNode;
  }

  /**
   * Set Visibility flag
   */
  void setVisible(final boolean visible)
  {
    if (this.visible == visible)
    {
      return;
    }

    this.visible = visible;
    refresh();
  }

  /**
   * Update shared node for the purpose of (possible) visibility change
   */
  void refresh()
  {
    // Visibility drives dirty, so a hidden node gets the all-zero matrix.
    this.dirty = visible;
    if (transformGroup.isLive())
    {
      transformGroup.boundsChanged(this);
    }
    else
    {
      applyCurrentTransform();
    }
  }

  @Override
  public void updateNodeBoundsChanges(Object src)
  {
    // Only callbacks for this node's own group apply the transform.
    if (src == transformGroup)
    {
      applyCurrentTransform();
    }
  }

  void applyCurrentTransform()
  {
    transformGroup.setTransform(dirty ? transform : identity);
  }

  @Override
  Node createNode()
  {
    return getSharedNode();
  }

}
