package com.miremex.engine.internal.sync;

/**
 * One change of the 3D scene, made by the model thread and applied by the presenter on its render
 * thread, to the handler of its kind.
 */
public interface SyncAction
{
  void apply(ScenePresenterBase presenter);
}
