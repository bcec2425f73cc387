/*
 * Light command that adds a range, constant, linear and quadratic attenuation factors, and inner
 * and outer cone angles to the colors and flags kept by LightCommand. It has no accept of its own,
 * so a RenderVisitor receives it through the final LightCommand.accept as visit(LightCommand) and
 * must check the subtype to read these values.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

public class AttenuatedLightCommand extends LightCommand {
  public final float range;
  public final float constantAttenuation;
  public final float linearAttenuation;
  public final float quadraticAttenuation;
  public final float innerConeAngle;
  public final float outerConeAngle;

  public AttenuatedLightCommand(Light3D ie, Color ambientColor, Color diffuseColor, Color specularColor, boolean visible,
      float constantAttenuation,
      float linearAttenuation,
      float quadraticAttenuation,
      float range,
      float innerConeAngle,
      float outerConeAngle,
      boolean shadow) {
    super(ie, ambientColor, diffuseColor, specularColor, visible, shadow);
    this.constantAttenuation = constantAttenuation;
    this.linearAttenuation = linearAttenuation;
    this.quadraticAttenuation = quadraticAttenuation;
    this.range = range;
    this.innerConeAngle = innerConeAngle;
    this.outerConeAngle = outerConeAngle;
  }
}
