package com.miremex.objectmodel.elements.geometry;

/**
 * A point of the object model's geometry, read as integers or with full precision.
 */
public interface OMPoint {

  int getXInt();

  int getYInt();

  double preciseX();

  double preciseY();

  void setX(int x);

  void setY(int y);
}
