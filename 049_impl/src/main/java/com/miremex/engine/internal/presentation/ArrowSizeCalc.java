package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.LineArrowStyle;

/**
 * Size of an arrow head of a 3D line.
 */
public class ArrowSizeCalc
{
  /**
   * How far an arrow head reaches along its line: its width (in line widths) times the line width;
   * 0 without a head.
   */
  public static float arrowSize(LineArrowStyle style, float lineWidth, float width, float length)
  {
    if (style == null || style == LineArrowStyle.ARROW_NONE)
    {
      return 0;
    }
    return width * lineWidth;
  }
}
