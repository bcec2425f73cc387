/*
 * Keeps a point's exact double coordinates next to the whole-number ones of GPoint. Every change,
 * whether from a constructor, a setter, translate or scale, goes through set, which passes the
 * values to GPoint's own set and then records them in preciseX and preciseY. The getters then
 * return those exact values.
 */
package com.miremex.objectmodel.elements.geometry;

/**
 * A point with double coordinates; {@code x} and {@code y} hold the integers at or below them.
 */
public class GPrecisionPoint extends GPoint implements OMPoint2D {
  private static final long serialVersionUID = 1L;

  private double preciseX;
  private double preciseY;

  public GPrecisionPoint() {
  }

  public GPrecisionPoint(double x, double y) {
    set(x, y);
  }

  public GPrecisionPoint(OMPoint p) {
    this(p.preciseX(), p.preciseY());
  }

  @Override
  protected void set(double x, double y) {
    // The constructors call this method, so a subclass that overrides it runs before its own
    // fields are assigned.
    super.set(x, y);
    preciseX = x;
    preciseY = y;
  }

  @Override
  public double preciseX() {
    return preciseX;
  }

  @Override
  public double preciseY() {
    return preciseY;
  }

  @Override
  public double getX() {
    return preciseX;
  }

  @Override
  public double getY() {
    return preciseY;
  }

  @Override
  public void setX(double x) {
    set(x, preciseY);
  }

  @Override
  public void setY(double y) {
    set(preciseX, y);
  }

  public GPrecisionPoint setPreciseLocation(OMPoint p) {
    set(p.preciseX(), p.preciseY());
    return this;
  }

  public GPrecisionPoint setPreciseLocation(double x, double y) {
    set(x, y);
    return this;
  }

  @Override
  public GPrecisionPoint translate(double dx, double dy) {
    set(preciseX + dx, preciseY + dy);
    return this;
  }

  public GPrecisionPoint translate(OMPoint delta) {
    return translate(delta.preciseX(), delta.preciseY());
  }

  public GPrecisionPoint scale(double factor) {
    set(preciseX * factor, preciseY * factor);
    return this;
  }
}
