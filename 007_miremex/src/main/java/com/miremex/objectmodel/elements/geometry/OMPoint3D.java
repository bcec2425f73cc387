package com.miremex.objectmodel.elements.geometry;

/**
 * A point with double coordinates and a height.
 */
public interface OMPoint3D extends OMPoint2D {

  double getZ();
}
