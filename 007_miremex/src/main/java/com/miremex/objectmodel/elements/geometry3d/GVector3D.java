package com.miremex.objectmodel.elements.geometry3d;

/**
 * A point (or vector) in 3D space.
 */
public interface GVector3D {

  double getX();

  double getY();

  double getZ();

  void setX(double x);

  void setY(double y);

  void setZ(double z);
}
