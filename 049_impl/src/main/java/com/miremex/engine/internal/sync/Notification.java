package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.data.ColorData;
import com.miremex.engine.internal.presentation.Element3DHolder;
import java.awt.Color;

/**
 * The color of the scene's background.
 */
public class Notification extends ColorData implements SyncAction
{
  private final Element3DHolder shape;

  public Notification(Element3DHolder shape, Color color)
  {
    super(color);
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
    presenter.onNotification(this);
  }
}
