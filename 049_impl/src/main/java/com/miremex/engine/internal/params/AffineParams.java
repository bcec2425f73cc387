package com.miremex.engine.internal.params;

/**
 * Placement of a shape in its group: offset, rotation around the vertical axis and scale.
 */
public class AffineParams
{
  public final float offsetX;
  public final float offsetY;
  public final float offsetZ;
  public final double rotation;
  public final double scaleX;
  public final double scaleY;
  public final double scaleZ;

  public AffineParams(float offsetX, float offsetY, float offsetZ, double rotation, double scaleX, double scaleY, double scaleZ)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.offsetZ = offsetZ;
    this.rotation = rotation;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.scaleZ = scaleZ;
  }
}
