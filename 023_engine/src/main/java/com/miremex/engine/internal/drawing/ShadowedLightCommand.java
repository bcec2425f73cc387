/*
 * Attenuated light command that adds far and near plane distances plus shadow softness and
 * strength. Like every LightCommand it is visited as visit(LightCommand), so renderers must test
 * for this subtype to read the extra fields.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

public class ShadowedLightCommand extends AttenuatedLightCommand {
  public final double farPlane, nearPlane;
  public final float shadowSoftness;
  public final float shadowStrength;

  /**
   * The argument order differs from the superclass: the plane and shadow values sit between the
   * attenuation factors and range.
   */
  public ShadowedLightCommand(Light3D ie,
      Color ambientColor,
      Color diffuseColor,
      Color specularColor, boolean visible,
      float constantAttenuation,
      float linearAttenuation,
      float quadraticAttenuation,
      double farPlane,
      double nearPlane,
      float shadowSoftness,
      float shadowStrength,
      float range,
      float innerConeAngle,
      float outerConeAngle,
      boolean shadow) {
    super(ie, ambientColor, diffuseColor, specularColor, visible, constantAttenuation, linearAttenuation, quadraticAttenuation, range, innerConeAngle, outerConeAngle, shadow);
    this.farPlane = farPlane;
    this.nearPlane = nearPlane;
    this.shadowSoftness = shadowSoftness;
    this.shadowStrength = shadowStrength;
  }
}
