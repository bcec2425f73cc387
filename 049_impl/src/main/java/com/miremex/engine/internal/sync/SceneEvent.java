package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.y.ShapeStyle;
import java.awt.Color;

/**
 * The look of the shadows on the ground.
 */
public class SceneEvent extends ShapeStyle implements SyncAction
{
  private final Element3DHolder shape;

  public SceneEvent(Element3DHolder shape, Color color, Color secondaryColor, float blur)
  {
    super(color, secondaryColor, blur);
    this.shape = shape;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onSceneEvent(this);
  }
}
