/*
 * Carries what a pipe shows to the presenter's pipe handler. It holds two paints, a ring offset,
 * the lengths and paints of its sections, a total length and whether sections are shown.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.y.PipeGroupState;
import java.awt.Paint;
import java.util.List;

/**
 * What a pipe shows.
 */
public class PipeChange extends PipeGroupState implements SyncAction
{
  private final Element3DHolder shape;

  /**
   * visit(RadialGradientCommand) passes fillPaint, strokePaint, radius, fractions, colors and
   * focusDistance in this order. It always passes true for showSections.
   */
  public PipeChange(Element3DHolder shape, Paint boundsTexture, Paint dataTexture, double ringOffset, List<Float> sectionLengths, List<? extends Paint> sectionPaints, double totalLength, boolean showSections)
  {
    super(shape, boundsTexture, dataTexture, ringOffset, sectionLengths, sectionPaints, totalLength, showSections);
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
    // apply only dispatches; onPipeChanged does the work.
    presenter.onPipeChanged(this);
  }
}
