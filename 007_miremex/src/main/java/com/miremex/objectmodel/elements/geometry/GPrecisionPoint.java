package com.miremex.objectmodel.elements.geometry;

/**
 * A point with double coordinates.
 */
public class GPrecisionPoint extends GPoint implements OMPoint2D {
  private static final long serialVersionUID = 1L;

  public GPrecisionPoint() {
  }

  public GPrecisionPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public GPrecisionPoint(OMPoint p) {
    this(p.preciseX(), p.preciseY());
  }

  @Override
  protected double fit(double v) {
    return v;
  }

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }

  @Override
  public void setX(double x) {
    this.x = x;
  }

  @Override
  public void setY(double y) {
    this.y = y;
  }

  public GPrecisionPoint setPreciseLocation(OMPoint p) {
    x = p.preciseX();
    y = p.preciseY();
    return this;
  }

  public GPrecisionPoint translate(double dx, double dy) {
    x += dx;
    y += dy;
    return this;
  }

  public GPrecisionPoint translate(OMPoint delta) {
    return translate(delta.preciseX(), delta.preciseY());
  }

  public GPrecisionPoint scale(double factor) {
    x *= factor;
    y *= factor;
    return this;
  }
}
