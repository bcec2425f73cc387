/*
 * Registers one instance with SceneRendererFactory when the class loads; it creates a
 * SceneRenderer3D for 2D or 3D shapes.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.SceneRenderer;
import com.miremex.engine.internal.scene.SceneRendererFactory;

public class ShapeFactory extends SceneRendererFactory {

  static {
    SceneRendererFactory.register(new ShapeFactory());
  }

  private ShapeFactory() {}

  @Override
  public final SceneRenderer newShape(final boolean is3D) {
    return new SceneRenderer3D(is3D);
  }
}
