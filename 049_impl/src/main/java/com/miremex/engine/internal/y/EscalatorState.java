package com.miremex.engine.internal.y;

import java.awt.Paint;

/**
 * What an escalator group shows: the paint of its frames, how far each escalator's steps have
 * moved, and whether balustrades are drawn.
 */
public class EscalatorState
{
  private final Object markup;
  public final Paint paint;
  public final double[] stepOffsets;
  public final boolean drawBalustrades;

  public EscalatorState(Object markup, Paint paint, double[] stepOffsets, boolean drawBalustrades)
  {
    this.markup = markup;
    this.paint = paint;
    this.stepOffsets = stepOffsets;
    this.drawBalustrades = drawBalustrades;
  }

  /** The escalator group. */
  public Object getMarkup()
  {
    return markup;
  }
}
