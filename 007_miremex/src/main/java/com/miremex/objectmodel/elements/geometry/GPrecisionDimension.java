package com.miremex.objectmodel.elements.geometry;

/**
 * A width and a height in double precision.
 */
public class GPrecisionDimension {
  public double width;
  public double height;

  public GPrecisionDimension(double width, double height) {
    this.width = width;
    this.height = height;
  }
}
