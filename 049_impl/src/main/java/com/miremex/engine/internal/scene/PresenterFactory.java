package com.miremex.engine.internal.scene;

import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.RendererFactory;

/**
 * A 3D renderer's factory as the engine's {@link RendererFactory} knows it: the renderer registers
 * its factory when its class is loaded, and the engine's 3D windows get their renderer from it.
 */
public abstract class PresenterFactory extends RendererFactory
{
  /** Registers the factory with the engine (only the first registered factory is kept). */
  protected static void setInstance(PresenterFactory factory)
  {
    register(factory);
  }

  /** Creates the presenter of one panel's 3D scene. */
  public abstract ScenePresenter createSolid(boolean solidMode);

  @Override
  public RenderVisitor createRenderer(boolean runTimeContainer)
  {
    return createSolid(runTimeContainer);
  }
}
