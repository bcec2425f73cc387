/*
 * Abstract base for shapes with a stroke width, a half stroke width, and fill and stroke paints.
 * hasFill and hasStroke both defer to EngineUtils.isPaintSet.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Paint;

public abstract class PaintedShapeCommand extends PresentationElement {
  public final double strokeWidth;
  public final float halfStrokeWidth;
  public final Paint fillPaint;
  public final Paint strokePaint;

  PaintedShapeCommand(Element3DHolder element, double strokeWidth, float halfStrokeWidth, Paint fillPaint, Paint strokePaint) {
    super(element);
    // Negative widths are stored as 0. The incoming halfStrokeWidth is also divided by 2, so an
    // input of 3 stores 1.5 and -2 stores 0.
    this.strokeWidth = Math.max(0.d, strokeWidth);
    this.halfStrokeWidth = Math.max(0f, halfStrokeWidth / 2.f);
    this.fillPaint = fillPaint;
    this.strokePaint = strokePaint;
  }

  public boolean hasFill() {
    return EngineUtils.isPaintSet(fillPaint);
  }

  public boolean hasStroke() {
    return EngineUtils.isPaintSet(strokePaint);
  }
}
