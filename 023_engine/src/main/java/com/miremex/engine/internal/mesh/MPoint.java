package com.miremex.engine.internal.mesh;

/**
 * A point of a navigation mesh in the plane.
 */
public class MPoint {

  public double x;

  public double y;

  /** Whether the point lies on a constraint (a wall or gate) of the mesh. */
  private boolean constraint;

  public MPoint() {
  }

  public MPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public MPoint(MPoint p) {
    this(p.x, p.y);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public void setX(double x) {
    this.x = x;
  }

  public void setY(double y) {
    this.y = y;
  }

  public void setConstraint(boolean constraint) {
    this.constraint = constraint;
  }

  public boolean isConstraint() {
    return constraint;
  }
}
