package com.miremex.objectmodel.elements.geometry;

/**
 * An axis-aligned rectangle: its top left corner and its size, in whole units (a precise rectangle
 * gives them rounded down; its exact values are GRectangle's precise accessors).
 */
public interface OMRectangle {

  int getX();

  int getY();

  int getWidth();

  int getHeight();
}
