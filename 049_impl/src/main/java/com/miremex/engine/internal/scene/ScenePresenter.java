package com.miremex.engine.internal.scene;

import com.miremex.engine.internal.drawing.RenderVisitor;

/**
 * The presenter of one panel's 3D scene, as a renderer's factory creates it: it receives the
 * engine's drawing commands.
 */
public abstract class ScenePresenter extends RenderVisitor
{
}
