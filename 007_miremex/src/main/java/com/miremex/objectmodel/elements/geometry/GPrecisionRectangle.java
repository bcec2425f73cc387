package com.miremex.objectmodel.elements.geometry;

/**
 * A rectangle with double location and size.
 */
public class GPrecisionRectangle extends GRectangle {
  private static final long serialVersionUID = 1L;

  public GPrecisionRectangle(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public GPrecisionRectangle(OMRectangle r) {
    this(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    if (r instanceof GRectangle) {
      // the whole-unit getters round down: a rectangle's own values keep their fractions
      GRectangle g = (GRectangle) r;
      this.x = g.preciseX();
      this.y = g.preciseY();
      this.width = g.preciseWidth();
      this.height = g.preciseHeight();
    }
  }

  @Override
  protected double fit(double v) {
    return v;
  }

  /**
   * Grows this rectangle to the smallest one holding both it and the given one.
   */
  public GPrecisionRectangle union(double x, double y, double width, double height) {
    double right = Math.max(this.x + this.width, x + width);
    double bottom = Math.max(this.y + this.height, y + height);
    this.x = Math.min(this.x, x);
    this.y = Math.min(this.y, y);
    this.width = right - this.x;
    this.height = bottom - this.y;
    return this;
  }

  public GPrecisionRectangle union(GRectangle r) {
    return union(r.x, r.y, r.width, r.height);
  }

  /**
   * Grows this rectangle to take in the point (x, y).
   */
  public GPrecisionRectangle union(double x, double y) {
    return union(x, y, 0, 0);
  }
}
