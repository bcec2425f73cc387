/*
 * Immutable pairing of a 3D shape with x and y offsets and x and y scale factors, fixed at
 * construction and exposed through getters.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.shapes.Object3D;

public class Object3DTransform {
  private final Object3D shape;
  private final double offsetX;
  private final double offsetY;
  private final double scaleX;
  private final double scaleY;
  
  /**
   * Values are stored as given, with no check on range or sign, so a zero or negative scale is
   * kept as is.
   */
  public Object3DTransform(Object3D shape, double offsetX, double offsetY, double scaleX, double scaleY) {
    this.shape = shape;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }
  
  public Object3D getShape() { return this.shape; }
  public double getOffsetX() { return this.offsetX; }
  public double getOffsetY() { return this.offsetY; }
  public double getScaleX() { return this.scaleX; }
  public double getScaleY() { return this.scaleY; }
}
