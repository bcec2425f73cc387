/*
 * Light command for a Light3D that adds nothing: the colors and flags go straight to LightCommand,
 * and accept is inherited from it.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

public class Light3DElement extends LightCommand {
  public Light3DElement(Light3D presentation, Color ambient, Color diffuse, Color specular, boolean isVisible, boolean castsShadows) {
    super(presentation, ambient, diffuse, specular, isVisible, castsShadows);
  }
}
