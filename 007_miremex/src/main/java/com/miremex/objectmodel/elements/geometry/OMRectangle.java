package com.miremex.objectmodel.elements.geometry;

/**
 * An axis-aligned rectangle: its top left corner and its size.
 */
public interface OMRectangle {

  double getX();

  double getY();

  double getWidth();

  double getHeight();
}
