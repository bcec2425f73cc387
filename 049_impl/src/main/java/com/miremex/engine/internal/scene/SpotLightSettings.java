package com.miremex.engine.internal.scene;

import java.awt.Color;

/**
 * Parameters of a spot light: those of a point light, the direction it points to (yaw and pitch,
 * radians), its cut-off angle (radians) and the exponent of its drop-off.
 */
public class SpotLightSettings extends PointLightSettings
{
  public final double yaw;
  public final double pitch;
  public final float cutOffAngle;
  public final float dropOffRateExponent;

  public SpotLightSettings(Color ambient, Color diffuse, Color specular, boolean globalOnly, boolean useColors,
      float x, float y, float z, float constantAttenuation, float linearAttenuation, float quadraticAttenuation,
      double yaw, double pitch, float cutOffAngle, float dropOffRateExponent)
  {
    super(ambient, diffuse, specular, globalOnly, useColors, x, y, z, constantAttenuation, linearAttenuation,
        quadraticAttenuation);
    this.yaw = yaw;
    this.pitch = pitch;
    this.cutOffAngle = cutOffAngle;
    this.dropOffRateExponent = dropOffRateExponent;
  }
}
