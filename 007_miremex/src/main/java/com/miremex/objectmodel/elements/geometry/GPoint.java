package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;

/**
 * A point with integer coordinates. {@link GPrecisionPoint} keeps the fractions; both store the
 * coordinates as doubles and differ only in {@link #fit(double)}.
 */
public class GPoint implements OMPoint, Serializable {
  private static final long serialVersionUID = 1L;

  protected double x;
  protected double y;

  public GPoint() {
  }

  public GPoint(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /**
   * The value a coordinate of this kind of point keeps: the integer at or below it.
   */
  protected double fit(double v) {
    return Math.floor(v);
  }

  @Override
  public int getXInt() {
    return (int) Math.floor(x);
  }

  @Override
  public int getYInt() {
    return (int) Math.floor(y);
  }

  @Override
  public double preciseX() {
    return x;
  }

  @Override
  public double preciseY() {
    return y;
  }

  @Override
  public void setX(int x) {
    this.x = x;
  }

  @Override
  public void setY(int y) {
    this.y = y;
  }

  public GPoint translate(double dx, double dy) {
    x = fit(x + dx);
    y = fit(y + dy);
    return this;
  }

  public double getDistance(OMPoint p) {
    double dx = preciseX() - p.preciseX();
    double dy = preciseY() - p.preciseY();
    return Math.sqrt(dx * dx + dy * dy);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GPoint)) return false;
    GPoint p = (GPoint) o;
    return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + x + ", " + y + ")";
  }
}
