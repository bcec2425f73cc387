/*
 * Registers a single ModelFactory instance when the class loads; createSolid returns a
 * Scene3DPresenter in the requested mode.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.PresenterFactory;
import com.miremex.engine.internal.scene.ScenePresenter;

public class ModelFactory extends PresenterFactory
{
  static
  {
    setInstance(new ModelFactory());
  }
  private ModelFactory()
  {
  }
  public ScenePresenter createSolid(boolean solidMode)
  {
    return new Scene3DPresenter(solidMode);
  }
}
