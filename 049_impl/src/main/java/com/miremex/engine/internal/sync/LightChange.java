package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.y.ChangeEvent;
import java.awt.Paint;

/**
 * A new paint for a shape (its fill or its appearance).
 */
public class LightChange extends ChangeEvent implements SyncAction
{
  private final Element3DHolder shape;

  public LightChange(Element3DHolder shape, ChangeEvent.Kind kind, Paint paint)
  {
    super(kind, paint);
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
    presenter.onLightChanged(this);
  }
}
