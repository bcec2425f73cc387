package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.params.AffineParams;
import com.miremex.engine.internal.presentation.Element3DHolder;

/**
 * The placement of a shape in its group: offset, rotation and scale.
 */
public class TextChange extends AffineParams implements SyncAction
{
  private final Element3DHolder shape;

  public TextChange(Element3DHolder shape, float offsetX, float offsetY, float offsetZ, double rotation, double scaleX, double scaleY, double scaleZ)
  {
    super(offsetX, offsetY, offsetZ, rotation, scaleX, scaleY, scaleZ);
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
    presenter.onTextChanged(this);
  }
}
