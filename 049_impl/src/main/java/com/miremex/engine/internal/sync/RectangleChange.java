package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import java.awt.Paint;

/**
 * A rectangle (or rectangular node or wall) to build: its width and height, its line width, its height above the ground (z height) and its paints.
 */
public class RectangleChange implements SyncAction
{
  private final Element3DHolder shape;
  public final double width;
  public final double height;
  public final double lineWidth;
  public final double zHeight;
  public final Paint linePaint;
  public final Paint fillPaint;

  public RectangleChange(Element3DHolder shape, double width, double height, double lineWidth, double zHeight, Paint linePaint, Paint fillPaint)
  {
    this.shape = shape;
    this.width = width;
    this.height = height;
    this.lineWidth = lineWidth;
    this.zHeight = zHeight;
    this.linePaint = linePaint;
    this.fillPaint = fillPaint;
  }

  /** The shape this change is about. */
  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onRectangleChanged(this);
  }
}
