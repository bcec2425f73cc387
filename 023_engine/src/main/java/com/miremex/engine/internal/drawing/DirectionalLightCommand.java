/*
 * Light command that adds an intensity and a range to LightCommand's colors and flags. It
 * dispatches through the final LightCommand.accept, so renderers see it in visit(LightCommand).
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

public class DirectionalLightCommand extends LightCommand {
  public final double intensity;
  public final double range;

  /**
   * In this parameter list, range comes before intensity.
   */
  public DirectionalLightCommand(Light3D element, Color ambientColor, Color diffuseColor,
      Color specularColor, boolean visible, double range, double intensity, boolean shadow) {
    super(element, ambientColor, diffuseColor, specularColor, visible, shadow);
    this.range = range;
    this.intensity = intensity;
  }
}
