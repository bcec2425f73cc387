package com.miremex.ui;

/**
 * A circular arc as the code generators write it: its origin (center), radius, and the angles
 * (degrees, counter-clockwise on the screen) of its first and last points.
 */
public class ArcParams {

  public final double originX;
  public final double originY;
  public final double radius;
  public final double startAngleDeg;
  public final double endAngleDeg;

  public ArcParams(double originX, double originY, double radius, double startAngleDeg, double endAngleDeg) {
    this.originX = originX;
    this.originY = originY;
    this.radius = radius;
    this.startAngleDeg = startAngleDeg;
    this.endAngleDeg = endAngleDeg;
  }
}
