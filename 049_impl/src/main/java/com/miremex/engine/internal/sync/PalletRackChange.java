/*
 * Carries what a pallet rack shows (beam paint, floor paint, upright interval) to the presenter's
 * pallet rack handler. ScenePresenterBase builds it from an IndexedStrokeCommand.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.internal.y.RackData;
import java.awt.Paint;

/**
 * What a pallet rack shows.
 */
public class PalletRackChange extends RackData implements SyncAction
{
  private final Element3DHolder shape;

  /**
   * From visit(IndexedStrokeCommand), fillPaint becomes beamTexture, strokePaint floorTexture and
   * index uprightInterval.
   */
  public PalletRackChange(Element3DHolder shape, Paint beamTexture, Paint floorTexture, int uprightInterval)
  {
    super(shape, beamTexture, floorTexture, uprightInterval);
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
    // apply only dispatches; onPalletRackChanged does the work.
    presenter.onPalletRackChanged(this);
  }
}
