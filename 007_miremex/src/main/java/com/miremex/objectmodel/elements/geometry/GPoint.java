/*
 * An integer point whose coordinate changes all pass through set(double, double), which floors
 * both values. setX, setY, setLocation, translate, getDistance, equals and hashCode read through
 * preciseX and preciseY, so a subclass that overrides those and set keeps its fractions in every
 * operation.
 */
package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;

/**
 * A point with integer coordinates (as callers read {@code x} and {@code y}). {@link GPrecisionPoint}
 * keeps the fractions besides.
 */
public class GPoint implements OMPoint, Serializable {
  private static final long serialVersionUID = 1L;

  public int x;
  public int y;

  public GPoint() {
  }

  public GPoint(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Moves the point to the given place: a plain point keeps the integers at or below it.
   */
  protected void set(double x, double y) {
    // Floor rather than a plain cast, so negatives round down: 2.7 gives 2, but -2.3 gives -3,
    // where a cast would give -2.
    this.x = (int) Math.floor(x);
    this.y = (int) Math.floor(y);
  }

  @Override
  public int getXInt() {
    return x;
  }

  @Override
  public int getYInt() {
    return y;
  }

  @Override
  public double preciseX() {
    return x;
  }

  @Override
  public double preciseY() {
    return y;
  }

  /**
   * The other coordinate is read back through preciseY, so a subclass keeps y's fraction while x
   * changes.
   */
  @Override
  public void setX(int x) {
    set(x, preciseY());
  }

  @Override
  public void setY(int y) {
    set(preciseX(), y);
  }

  public GPoint setLocation(int x, int y) {
    set(x, y);
    return this;
  }

  public GPoint setLocation(OMPoint p) {
    set(p.preciseX(), p.preciseY());
    return this;
  }

  public GPoint translate(double dx, double dy) {
    set(preciseX() + dx, preciseY() + dy);
    return this;
  }

  public double getDistance(OMPoint p) {
    double dx = preciseX() - p.preciseX();
    double dy = preciseY() - p.preciseY();
    // Euclidean distance on the precise coordinates: from (0, 0) to (3, 4) this gives 5.0.
    return Math.sqrt(dx * dx + dy * dy);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GPoint)) return false;
    GPoint p = (GPoint) o;
    // Any GPoint subclass is accepted, and the precise coordinates are compared exactly with
    // Double.compare, matching hashCode's use of Double.hashCode.
    return Double.compare(preciseX(), p.preciseX()) == 0 && Double.compare(preciseY(), p.preciseY()) == 0;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(preciseX()) * 31 + Double.hashCode(preciseY());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + preciseX() + ", " + preciseY() + ")";
  }
}
