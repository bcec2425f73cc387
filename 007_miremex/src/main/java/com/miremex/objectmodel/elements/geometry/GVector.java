package com.miremex.objectmodel.elements.geometry;

/**
 * A 2D vector in diagram coordinates (y grows downwards).
 */
public class GVector {

  public double x;
  public double y;

  public GVector(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * The vector from one point to another.
   */
  public GVector(OMPoint from, OMPoint to) {
    this(to.preciseX() - from.preciseX(), to.preciseY() - from.preciseY());
  }

  public double getLength() {
    return Math.sqrt(x * x + y * y);
  }

  /**
   * @return the vector turned a quarter turn: (x, y) gives (-y, x)
   */
  public GVector getOrthogonalComplement() {
    return new GVector(-y, x);
  }

  @Override
  public String toString() {
    return "GVector(" + x + ", " + y + ")";
  }
}
