package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

/**
 * A point with double coordinates in 3D space; as a 2D point it is its projection on the ground.
 */
public class GVector3DImpl extends GPrecisionPoint implements GVector3D {
  private static final long serialVersionUID = 1L;

  private double z;

  public GVector3DImpl() {
  }

  public GVector3DImpl(double x, double y, double z) {
    super(x, y);
    this.z = z;
  }

  @Override
  public double getZ() {
    return z;
  }

  @Override
  public void setZ(double z) {
    this.z = z;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + preciseX() + ", " + preciseY() + ", " + z + ")";
  }
}
