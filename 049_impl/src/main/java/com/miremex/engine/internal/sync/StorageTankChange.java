package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import java.awt.Paint;
import java.util.List;

/**
 * What a storage tank shows: its height, its paint, and its content (the colors and sizes of the batches in it, out of its capacity).
 */
public class StorageTankChange implements SyncAction
{
  private final Element3DHolder shape;
  public final double height;
  public final Paint paint;
  public final List<? extends Paint> batchPaints;
  public final List<Float> batchSizes;
  public final double capacity;

  public StorageTankChange(Element3DHolder shape, double height, Paint paint, List<? extends Paint> batchPaints, List<Float> batchSizes, double capacity)
  {
    this.shape = shape;
    this.height = height;
    this.paint = paint;
    this.batchPaints = batchPaints;
    this.batchSizes = batchSizes;
    this.capacity = capacity;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onStorageTankChanged(this);
  }
}
