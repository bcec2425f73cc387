package com.miremex.engine.internal.params;

/**
 * A tilt of a shape out of its plane: the angle, the direction of the tilt axis in the plane and
 * the pivot.
 */
public class RotationParams
{
  public final double angle;
  public final double axisAngle;
  public final double offsetX;
  public final double offsetY;

  public RotationParams(double angle, double axisAngle, double offsetX, double offsetY)
  {
    this.angle = angle;
    this.axisAngle = axisAngle;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
}
