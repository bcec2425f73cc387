/*
 * Carries what an escalator group shows (balustrade paint, step offsets, whether balustrades are
 * drawn) to the presenter's escalator handler. ScenePresenterBase builds it from a FilledPolygon's
 * color, points and closed flag.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.y.EscalatorState;
import java.awt.Paint;

/**
 * What an escalator group shows.
 */
public class EscalatorChange extends EscalatorState implements SyncAction
{
  private final Element3DHolder shape;

  public EscalatorChange(Element3DHolder shape, Paint paint, double[] stepOffsets, boolean drawBalustrades)
  {
    super(shape, paint, stepOffsets, drawBalustrades);
    // The shape goes to the superclass too, but getShape reads this field.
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
    // apply only dispatches; onEscalatorChanged, implemented by a subclass of ScenePresenterBase,
    // does the work.
    presenter.onEscalatorChanged(this);
  }
}
