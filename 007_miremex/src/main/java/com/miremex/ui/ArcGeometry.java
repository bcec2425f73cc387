package com.miremex.ui;

/**
 * A circular arc: its center, radius, and the angles (degrees, counter-clockwise on the screen) it
 * starts at and runs over; the point at angle a is (centerX + radius cos a, centerY - radius sin a).
 */
public class ArcGeometry {

  public double centerX;
  public double centerY;
  public double radius;
  public double startAngle;
  public double angleExtent;

  public ArcGeometry(double centerX, double centerY, double radius, double startAngle, double angleExtent) {
    this.centerX = centerX;
    this.centerY = centerY;
    this.radius = radius;
    this.startAngle = startAngle;
    this.angleExtent = angleExtent;
  }

  public double getLength() {
    return radius * Math.abs(Math.toRadians(angleExtent));
  }

  /**
   * @return the same arc run from its end to its start
   */
  public ArcGeometry reversed() {
    return new ArcGeometry(centerX, centerY, radius, startAngle + angleExtent, -angleExtent);
  }

  ArcParams toArcParams() {
    return new ArcParams(centerX, centerY, radius, startAngle, startAngle + angleExtent);
  }

  double pointX(double angle) {
    return centerX + radius * Math.cos(Math.toRadians(angle));
  }

  double pointY(double angle) {
    return centerY - radius * Math.sin(Math.toRadians(angle));
  }
}
