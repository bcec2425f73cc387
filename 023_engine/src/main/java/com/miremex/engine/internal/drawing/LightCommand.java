/*
 * Abstract base for light commands that holds three colors plus enabled and shadow flags. Its
 * accept is final, so every subclass is visited as visit(LightCommand).
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

public abstract class LightCommand extends PresentationElement {
  public final Color ambientColor;
  public final Color diffuseColor;
  public final Color specularColor;
  public final boolean enabled;
  public final boolean castsShadows;

  public LightCommand(Light3D ie, Color ambientColor, Color diffuseColor, Color specularColor, boolean visible, boolean shadow) {
    super(ie);
    // A null color becomes black, so renderers never receive a null color from this class.
    this.ambientColor = ambientColor != null ? ambientColor : Color.BLACK;
    this.diffuseColor = diffuseColor != null ? diffuseColor : Color.BLACK;
    this.specularColor = specularColor != null ? specularColor : Color.BLACK;
    this.enabled = visible;
    this.castsShadows = shadow;
  }

  @Override
  final void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
