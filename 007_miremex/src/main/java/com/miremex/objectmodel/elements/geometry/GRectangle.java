package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;

/**
 * A rectangle with integer location and size. {@link GPrecisionRectangle} keeps the fractions; both
 * store doubles and differ only in {@link #fit(double)}.
 */
public class GRectangle implements OMRectangle, Serializable {
  private static final long serialVersionUID = 1L;

  protected double x;
  protected double y;
  protected double width;
  protected double height;

  public GRectangle() {
  }

  public GRectangle(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * The value a coordinate of this kind of rectangle keeps: the integer at or below it.
   */
  protected double fit(double v) {
    return Math.floor(v);
  }

  @Override
  public int getX() {
    return (int) Math.floor(x);
  }

  public double preciseX() {
    return x;
  }

  @Override
  public int getY() {
    return (int) Math.floor(y);
  }

  public double preciseY() {
    return y;
  }

  @Override
  public int getWidth() {
    return (int) Math.floor(width);
  }

  public double preciseWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return (int) Math.floor(height);
  }

  public double preciseHeight() {
    return height;
  }

  public GRectangle setLocation(OMPoint p) {
    x = fit(p.preciseX());
    y = fit(p.preciseY());
    return this;
  }

  public GRectangle setSize(GPrecisionDimension d) {
    width = fit(d.width);
    height = fit(d.height);
    return this;
  }

  public GRectangle translate(OMPoint delta) {
    x = fit(x + delta.preciseX());
    y = fit(y + delta.preciseY());
    return this;
  }

  public GRectangle resize(int dw, int dh) {
    width += dw;
    height += dh;
    return this;
  }

  /**
   * Whether r lies wholly inside this rectangle; touching edges count as inside.
   */
  public boolean contains(GRectangle r) {
    return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
  }

  /**
   * Whether the two rectangles share an area; rectangles that only touch do not.
   */
  public boolean intersects(GRectangle r) {
    return r.x < x + width && x < r.x + r.width && r.y < y + height && y < r.y + r.height;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GRectangle)) return false;
    GRectangle r = (GRectangle) o;
    return r.x == x && r.y == y && r.width == width && r.height == height;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(x) + 31 * (Double.hashCode(y) + 31 * (Double.hashCode(width) + 31 * Double.hashCode(height)));
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + x + ", " + y + ", " + width + ", " + height + ")";
  }

  /**
   * @return the point in the middle of the rectangle
   */
  public GPrecisionPoint getCenter() {
    return new GPrecisionPoint(x + width / 2.0, y + height / 2.0);
  }
}
