package com.miremex.engine.internal.sync;

/**
 * The user turns shaders off: the scene is drawn without them from then on.
 */
public class FallbackRequest implements SyncAction
{
  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onFallbackRequested(this);
  }
}
