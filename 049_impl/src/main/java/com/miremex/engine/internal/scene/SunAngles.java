package com.miremex.engine.internal.scene;

import java.awt.Color;

/**
 * Parameters of a directional light: the direction it comes from, as an azimuth and an altitude
 * (radians).
 */
public class SunAngles extends AngleSource
{
  public final double azimuth;
  public final double altitude;

  public SunAngles(Color ambient, Color diffuse, Color specular, boolean globalOnly, boolean useColors,
      double azimuth, double altitude)
  {
    super(ambient, diffuse, specular, globalOnly, useColors);
    this.azimuth = azimuth;
    this.altitude = altitude;
  }
}
