/*
 * Abstract base that adds arrowhead settings to a painted shape command: a style plus width,
 * height and inset for each of the start and end. Every value is final and set once in the
 * constructor. Stroke width, half stroke and paints pass up to PaintedShapeCommand, which clamps
 * them and halves the half stroke.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.LineArrowStyle;

import java.awt.Paint;

public abstract class ArrowBaseCommand extends PaintedShapeCommand {
  public final LineArrowStyle startStyle;
  public final float startWidth;
  public final float startHeight;
  public final float startInset;
  public final LineArrowStyle endStyle;
  public final float endWidth;
  public final float endHeight;
  public final float endInset;

  /**
   * The constructor is package-private, so only subclasses in this package can build arrow
   * commands.
   */
  ArrowBaseCommand(
          Element3DHolder element,
          double strokeWidth,
          float halfStroke,
          LineArrowStyle startStyle,
          float startWidth,
          float startHeight,
          float startInset,
          LineArrowStyle endStyle,
          float endWidth,
          float endHeight,
          float endInset,
          Paint fillPaint,
          Paint strokePaint) {
    super(element, strokeWidth, halfStroke, fillPaint, strokePaint);
    this.startStyle = startStyle;
    this.startWidth = startWidth;
    this.startHeight = startHeight;
    this.startInset = startInset;
    this.endStyle = endStyle;
    this.endWidth = endWidth;
    this.endHeight = endHeight;
    this.endInset = endInset;
  }
}
