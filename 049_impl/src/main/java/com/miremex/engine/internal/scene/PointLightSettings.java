/*
 * Holds a point light's settings: the shared colour and scope fields plus a position and three
 * attenuation factors, all fixed when the object is built.
 */
package com.miremex.engine.internal.scene;

import java.awt.Color;

/**
 * Parameters of a point light: its position in the scene and its attenuation.
 */
public class PointLightSettings extends AngleSource
{
  public final float x;
  public final float y;
  public final float z;
  /**
   * The three attenuation factors are stored exactly as given; nothing here checks their range or
   * uses them.
   */
  public final float constantAttenuation;
  public final float linearAttenuation;
  public final float quadraticAttenuation;

  public PointLightSettings(Color ambient, Color diffuse, Color specular, boolean globalOnly, boolean useColors,
      float x, float y, float z, float constantAttenuation, float linearAttenuation, float quadraticAttenuation)
  {
    super(ambient, diffuse, specular, globalOnly, useColors);
    this.x = x;
    this.y = y;
    this.z = z;
    this.constantAttenuation = constantAttenuation;
    this.linearAttenuation = linearAttenuation;
    this.quadraticAttenuation = quadraticAttenuation;
  }
}
