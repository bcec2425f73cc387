package com.miremex.objectmodel.elements.geometry;

/**
 * A point with double coordinates.
 */
public interface OMPoint2D extends OMPoint {

  double getX();

  double getY();

  void setX(double x);

  void setY(double y);
}
