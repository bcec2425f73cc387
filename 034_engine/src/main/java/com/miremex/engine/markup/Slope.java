/*
 * Holds a slope anchored at x, y in one of two forms, chosen by the constructor and reported by
 * type. The fields are written only in the constructors.
 */
package com.miremex.engine.markup;

import java.io.Serializable;

public class Slope implements Serializable {

  private static final long serialVersionUID = 1L;

  private SlopeType type;

  private double x;
  private double y;

  private double dx;
  private double dy;
  private double dz;

  private double horizontalAngle;
  private double verticalAngle;

  /**
   * Angle form: the height argument is stored as verticalAngle, and dx, dy and dz stay 0.
   */
  public Slope(double x, double y, double angle, double height) {
    this.x = x;
    this.y = y;

    type = SlopeType.SLOPE_TYPE_ANGLE;
    horizontalAngle = angle;
    verticalAngle = height;
  }

  /**
   * Line form: a direction vector is stored, and both angles stay 0.
   */
  public Slope(double x, double y, double dx, double dy, double dz) {
    type = SlopeType.SLOPE_TYPE_LINE;
    this.x = x;
    this.y = y;
    this.dx = dx;
    this.dy = dy;
    this.dz = dz;
  }

  public SlopeType getType() {
    return type;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getDx() {
    return dx;
  }

  public double getDy() {
    return dy;
  }

  public double getDz() {
    return dz;
  }

  public double getHorizontalAngle() {
    return horizontalAngle;
  }

  public double getVerticalAngle() {
    return verticalAngle;
  }
}
