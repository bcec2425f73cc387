/*
 * Draws, hit-tests and transforms presentation shapes through static methods, most of which pass
 * their arguments straight to LineArrowGeometry. Only drawLineWithArrows does its own geometry: it
 * shortens the line where arrow heads will sit, draws the line, then draws the arrows at the ends
 * of the full line. randomPointInShape picks a random local point and maps it through a shape's
 * transform. The class holds no state, and its private constructor throws, so it is never
 * instantiated.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Random;

/**
 * A set of static utility methods for drawing operations.
 */
@MireMexInternalCodegenAPI
public final class UtilitiesDrawing {

  /**
   * This is a set of static methods, so instantiation is prohibited.
   */
  private UtilitiesDrawing() {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the default drawing font.
   *
   * @return the default font
   */
  public static Font getDefaultFont() {
    return LineArrowGeometry.getDefaultFont();
  }

  @MireMexInternalCodegenAPI
  public static Font getDefaultFont(int size) {
    return LineArrowGeometry.getDefaultFont(size);
  }

  @MireMexInternalCodegenAPI
  public static int getAdjustedFontSize(int size) {
    // A HeadlessException is wrapped in an unchecked RuntimeException that carries the headless
    // font-size message, with the original exception kept as its cause.
    try {
      return LineArrowGeometry.getAdjustedFontSize(size);
    } catch (HeadlessException e) {
      throw new RuntimeException(UiMessages.headlessFontSizeError, e);
    }
  }

  @MireMexInternalCodegenAPI
  public static BasicStroke getDefaultStroke() {
    return LineArrowGeometry.getDefaultStroke();
  }

  @MireMexInternalCodegenAPI
  public static BasicStroke getThinnestStroke() {
    return LineArrowGeometry.getThinnestStroke();
  }

  @MireMexInternalCodegenAPI
  public static boolean arcContains(double localX, double localY, double x, double y, double width,
      double height) {
    return LineArrowGeometry.arcContains(localX, localY, x, y, width, height);
  }

  @MireMexInternalCodegenAPI
  public static boolean curveContains(
      double localX, double localY, int numPoints, double[] cpoints, double[] value) {
    return LineArrowGeometry.curveContains(localX, localY, numPoints, cpoints, value);
  }

  @MireMexInternalCodegenAPI
  public static void drawArc(Panel panel, Graphics2D g, AffineTransform transform, double x, double y,
      double angle, double scaleX, double scaleY, Color fillColor, Color color, double arcWidth,
      double arcHeight, double startAngle, double angleExtend, double borderThickness,
      LineStyle dashStyle) {
    LineArrowGeometry.drawArc(panel, g, transform, x, y, angle, scaleX, scaleY, fillColor, color, arcWidth,
        arcHeight, startAngle, angleExtend, borderThickness, dashStyle);
  }

  @MireMexInternalCodegenAPI
  public static void drawCurve(Panel panel, Graphics2D g, AffineTransform transform, double x, double y,
      double rotation, double scaleX, double scaleY, Color fillColor, Color borderColor, int numPoints,
      boolean smooth, double[] cpoints, double[] value, boolean fill, double borderThickness,
      LineStyle dashStyle) {
    LineArrowGeometry.drawCurve(panel, g, transform, x, y, rotation, scaleX, scaleY, fillColor, borderColor,
        numPoints, smooth, cpoints, value, fill, borderThickness, dashStyle);
  }

  @MireMexInternalCodegenAPI
  public static void drawImage(Panel panel, Graphics2D g, AffineTransform transform, double x, double y,
      double rotation, double scaleX, double scaleY, double width, double height,
      Presentable presentElement, String filePath, String imageId) {
    LineArrowGeometry.drawImage(panel, g, transform, x, y, rotation, scaleX, scaleY, 0, 0, width, height,
        presentElement, filePath, imageId);
  }

  @MireMexInternalCodegenAPI
  public static void drawLine(Panel panel, Graphics2D g, AffineTransform transform, double x, double y,
      double rotation, double scaleX, double scaleY, Color color, double x2, double y2,
      double borderThickness, LineStyle dashStyle) {
    // The thickness is narrowed to float because the geometry call takes the line width as a
    // float.
    LineArrowGeometry.drawLine(panel, g, transform, x, y, rotation, scaleX, scaleY, color, x2, y2,
      (float) borderThickness, dashStyle);
  }

  /**
   * Draws a line with endpoint arrows.
   * <p>
   * The line is cropped at the ends that carry an arrow without offset, so that it does not
   * stick out of the arrow heads.
   */
  @MireMexInternalCodegenAPI
  static void drawLineWithArrows(Panel panel, final Graphics2D g, AffineTransform transform,
      double x, double y, double rotation, double scaleX, double scaleY, Paint linePaint,
      double x2, double y2, float lineWidth, final LineStyle lineStyle, LineArrowSettings arrowSettings) {
    // Keeps the full line vector and both original endpoints, because the cropping below changes
    // x, y, x2 and y2 while the arrows must still be placed and aimed along the full line.
    double lineDx = x2;
    double lineDy = y2;
    double originalX0 = x;
    double originalY0 = y;
    double originalX1 = x + x2;
    double originalY1 = y + y2;

    // Cropping is considered only when at least one end has an arrow and the line has nonzero
    // width; with width 0 no arrows are drawn, so the line stays whole.
    if ((arrowSettings.startStyle != LineArrowStyle.ARROW_NONE
            || arrowSettings.endStyle != LineArrowStyle.ARROW_NONE)
        && lineWidth != 0) {
      float toCrop1 = 0;
      float toCrop2 = 0;

      // An end is cropped only when its arrow has no offset; an offset arrow sits inside the line
      // and does not cover its tip.
      if (arrowSettings.startOffset == 0) {
        toCrop1 = LineArrowGeometry.getArrowCropLength(arrowSettings.startStyle, lineWidth,
            arrowSettings.startLength, arrowSettings.startWidth);
      }
      if (arrowSettings.endOffset == 0) {
        toCrop2 = LineArrowGeometry.getArrowCropLength(arrowSettings.endStyle, lineWidth,
            arrowSettings.endLength, arrowSettings.endWidth);
      }

      // The line length is computed only when something is to be cropped; a zero length, from
      // nothing to crop or from a degenerate line, resets both crops so the divisions below never
      // see zero.
      double totalDist = (toCrop1 > 0 || toCrop2 > 0) ? Utilities.getLength(x2, y2) : 0;

      // zero length line or nothing to crop: the line is not cropped
      if (totalDist == 0) {
        toCrop2 = 0;
        toCrop1 = 0;
      }

      double cropFraction1 = 0;
      if (toCrop1 > 0) {
        // The start crop is a fraction of the length, capped at 1, and moves the start point along
        // the line. For a line (100, 0) with a start crop of 10, the fraction is 0.1 and x moves
        // right by 10.
        cropFraction1 = Math.min(toCrop1 / totalDist, 1);
        x += x2 * cropFraction1;
        y += y2 * cropFraction1;
      }

      double cropFraction2 = 0;
      if (toCrop1 > 0 || toCrop2 > 0) {
        // The remaining vector is the full vector times what is left after both crops, floored at
        // 0. With length 100 and crops of 10 and 20 the fraction is 0.7, so the line runs from 10
        // to 80. With length 20 and the same crops it would be negative, so the line collapses to
        // a point.
        cropFraction2 = Math.max(1 - cropFraction1 - toCrop2 / totalDist, 0);
        x2 *= cropFraction2;
        y2 *= cropFraction2;
      }
    }

    // The line is drawn before the arrows, so the arrow heads paint over the line's ends.
    LineArrowGeometry.drawLine(panel, g, transform, x, y, rotation, scaleX, scaleY, linePaint, x2, y2,
        lineWidth, lineStyle);

    // Arrows are skipped entirely for a zero-width line because their length and width are
    // multiples of lineWidth and would be zero.
    if (lineWidth != 0) {
      if (arrowSettings.startStyle != LineArrowStyle.ARROW_NONE) {
        double startX = originalX0;
        double startY = originalY0;
        // The offset is a fraction of the line vector, not a distance. An offset of 0.25 on (100,
        // 0) puts the start arrow 25 units along the line.
        if (arrowSettings.startOffset != 0) {
          startX += arrowSettings.startOffset * lineDx;
          startY += arrowSettings.startOffset * lineDy;
        }
        // The arrow length and width settings are scaled by lineWidth, so they are relative to
        // line thickness. The arrow points along the line's direction from its start.
        LineArrowGeometry.drawArrow(g, transform, arrowSettings.startStyle, arrowSettings.startLength * lineWidth,
            arrowSettings.startWidth * lineWidth, startX, startY, lineDx, lineDy, lineWidth, linePaint);
      }
      if (arrowSettings.endStyle != LineArrowStyle.ARROW_NONE) {
        double endX = originalX1;
        double endY = originalY1;
        // The end offset is subtracted so the end arrow moves back toward the start by the same
        // fraction of the line vector.
        if (arrowSettings.endOffset != 0) {
          endX -= arrowSettings.endOffset * lineDx;
          endY -= arrowSettings.endOffset * lineDy;
        }
        // The negated vector aims the end arrow from the end back along the line, mirroring the
        // start arrow.
        LineArrowGeometry.drawArrow(g, transform, arrowSettings.endStyle, arrowSettings.endLength * lineWidth,
            arrowSettings.endWidth * lineWidth, endX, endY, -lineDx, -lineDy, lineWidth, linePaint);
      }
    }
  }

  @MireMexInternalCodegenAPI
  public static void drawOval(Panel panel, Graphics2D g, AffineTransform transform, double x, double y,
      double angle, double scaleX, double scaleY, Color fillColor, Color color, double width,
      double height, double borderThickness, LineStyle dashStyle) {
    LineArrowGeometry.drawOval(panel, g, transform, x, y, angle, scaleX, scaleY, fillColor, color, width,
        height, borderThickness, dashStyle);
  }

  @MireMexInternalCodegenAPI
  public static void drawPixel(Panel panel, Graphics2D g, AffineTransform transform, double localX,
      double localY, Color color) {
    LineArrowGeometry.drawPixel(panel, g, transform, localX, localY, color);
  }

  @MireMexInternalCodegenAPI
  public static void drawPolyLine(Panel panel, Graphics2D g, AffineTransform transform, double x, double y,
      double rotation, double scaleX, double scaleY, Color fillColor, Color borderColor, int numPoints,
      double[] cpoints, double[] value, boolean fill, double borderThickness, LineStyle dashStyle) {
    LineArrowGeometry.drawPolyLine(panel, g, transform, x, y, rotation, scaleX, scaleY, fillColor, borderColor,
        numPoints, cpoints, value, fill, borderThickness, dashStyle, false);
  }

  @MireMexInternalCodegenAPI
  public static void drawRectangle(Panel panel, Graphics2D g, AffineTransform transform, double x, double y,
      double rotation, double scaleX, double scaleY, Color fillColor, Color borderColor, double width,
      double height, double borderThickness, LineStyle dashStyle) {
    LineArrowGeometry.drawRectangle(panel, g, transform, x, y, rotation, scaleX, scaleY, fillColor, borderColor,
        width, height, borderThickness, dashStyle);
  }

  @MireMexInternalCodegenAPI
  public static void drawRoundedRectangle(Panel panel, Graphics2D g, AffineTransform transform, double x,
      double y, double rotation, double scaleX, double scaleY, Color fillColor, Color borderColor,
      double width, double height, double arcWidth, double arcHeight, LineStyle dashStyle) {
    LineArrowGeometry.drawRoundedRectangle(panel, g, transform, x, y, rotation, scaleX, scaleY, fillColor,
        borderColor, width, height, arcWidth, arcHeight, dashStyle);
  }

  @MireMexInternalCodegenAPI
  public static void drawText(Panel panel, Graphics2D g, AffineTransform transform, double x, double y,
      double angle, double scaleX, double scaleY, Color color, String text, Font font,
      TextAlignment alignment) {
    LineArrowGeometry.drawText(panel, g, transform, x, y, angle, scaleX, scaleY, color, text, font, alignment);
  }

  @MireMexInternalCodegenAPI
  public static boolean ovalContains(
      double localX, double localY, double width, double height) {
    return LineArrowGeometry.ovalContains(localX, localY, width, height);
  }

  @MireMexInternalCodegenAPI
  public static boolean polyLineContains(
      double localX, double localY, int numPoints, double[] cpoints, double[] value) {
    return LineArrowGeometry.polyLineContains(localX, localY, numPoints, cpoints, value);
  }

  @MireMexInternalCodegenAPI
  public static boolean rectangleContains(
      double localX, double localY, double width, double height) {
    return LineArrowGeometry.rectangleContains(localX, localY, width, height);
  }

  @MireMexInternalCodegenAPI
  public static boolean roundedRectangleContains(
      double localX, double localY, double width, double height, double angle) {
    return LineArrowGeometry.roundedRectangleContains(localX, localY, width, height, angle);
  }

  @MireMexInternalCodegenAPI
  public static boolean textContains(double x, double y, String text, Font font,
      TextAlignment alignment) {
    return LineArrowGeometry.textContains(x, y, text, font, alignment);
  }

  @MireMexInternalCodegenAPI
  public static double transformX(
      double x, double y, double cos, double sin, double scaleX, double scaleY) {
    return LineArrowGeometry.transformX(x, y, cos, sin, scaleX, scaleY);
  }

  @MireMexInternalCodegenAPI
  public static double transformY(
      double x, double y, double cos, double sin, double scaleX, double scaleY) {
    return LineArrowGeometry.transformY(x, y, cos, sin, scaleX, scaleY);
  }

  static Point randomPointInShape(Shape shape, Random rng, double w, double h) {
    // Picks a point uniformly over the w by h rectangle in the shape's local coordinates. There is
    // no test against the shape's outline, so points outside a non-rectangular shape are possible.
    Point point =
      new Point(Utilities.uniform(0, w, rng), Utilities.uniform(0, h, rng));

    // The point is mapped through the shape's position, rotation and scale. The method relies on
    // transformPoint updating the point in place, because its result is not reassigned before the
    // point is returned.
    LineArrowGeometry.transformPoint(point, shape.x, shape.y, shape.rotation, shape.scaleX,
      shape.scaleY);
    return point;
  }
}
