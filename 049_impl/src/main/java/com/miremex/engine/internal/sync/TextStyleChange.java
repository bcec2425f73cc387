/*
 * Pairs a font and a flatness, held by the FontData base, with the text shape they style. Applying
 * it hands the change to the presenter's onTextStyleChanged, which finds its target through
 * getShape.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.data.FontData;
import com.miremex.engine.internal.presentation.Element3DHolder;
import java.awt.Font;

/**
 * The font of a text shape.
 */
public class TextStyleChange extends FontData implements SyncAction
{
  private final Element3DHolder shape;

  public TextStyleChange(Element3DHolder shape, Font font, double flatness)
  {
    super(font, flatness);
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
    presenter.onTextStyleChanged(this);
  }
}
