/*
 * Pairs a text and its alignment, held by the TextData base, with the text shape they belong to.
 * Applying it hands the whole change to the presenter's onTextShapeChanged, which finds its target
 * through getShape.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.data.TextData;
import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.TextAlignment;

/**
 * The text of a text shape.
 */
public class TextShapeChange extends TextData implements SyncAction
{
  private final Element3DHolder shape;

  public TextShapeChange(Element3DHolder shape, String text, TextAlignment alignment)
  {
    super(text, alignment);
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
    presenter.onTextShapeChanged(this);
  }
}
