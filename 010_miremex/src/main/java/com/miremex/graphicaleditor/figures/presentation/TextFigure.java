/*
 * Draws a Text shape's string, split into lines at newlines, into an offscreen image and paints
 * that image at the shape's anchor, rotated. update() compares cached copies of the font, text,
 * alignment, color and ignored flag with the model. It re-measures the lines when the font or text
 * changed and re-renders the image only when something changed. It then rebuilds the rotated
 * bounding box from the per-line widths. paintFigure only positions and blits the last rendered
 * image, and containsPoint reuses lineWidths and lineHeight, so update() has to run before either
 * is used.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class TextFigure extends AbstractShapeFigure {

  /**
   * Model property names returned by getRelevantProperties().
   */
  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y", "Rotation",
          "Width", "Height", "Color", "Font", "Text", "Alignment"});
  private Text textShape;
  private String text;
  /**
   * Measured width of each text line in awtFont, filled by layoutLines and read by update() and
   * containsPoint to size the bounds and hit bands.
   */
  private double[] lineWidths;
  /**
   * Cached copy of the model font; update() compares it with the model to decide whether to
   * rebuild awtFont and re-measure.
   */
  private Font font;
  private Integer color;
  private AlignmentEnum alignment;
  private double maxLineWidth;
  private double textHeight;

  private Color awtColor;
  private java.awt.Font awtFont;
  private double ascent;
  private double lineHeight;

  private final Graphics2DRenderer renderer = new Graphics2DRenderer();
  private boolean ignored;

  public TextFigure(Text textShape) {
    super(textShape);
    this.textShape = textShape;
  }

  @Override
  public void paintFigure(Graphics graphics) {
    graphics.setAntialias(SWT.ON);

    double dx = 0;
    if (alignment == AlignmentEnum.CENTER) {
      // The anchor sits at the middle of the widest line, so the image is shifted back by half its
      // width, for example 40 for a widest line of 80.
      dx = maxLineWidth / 2;
    } else if (alignment == AlignmentEnum.RIGHT) {
      dx = maxLineWidth;
    }

    float rotation = (float) Math.toRadians(textShape.getRotation());
    // The shift runs along the rotated baseline: at 0 degrees only x drops by dx, and at 90
    // degrees only y does.
    graphics.translate((float) (textShape.getX() - dx * Math.cos(rotation)), (float) (textShape.getY() - dx * Math.sin(rotation)));
    graphics.rotate(textShape.getRotation());

    Integer shapeColor = textShape.getColor();
    if (shapeColor != null) {
      // Multiplies the color's own alpha by the figure alpha: 128 with 255 gives 128, and 128 with
      // 128 gives 64.
      graphics.setAlpha((int) (1.00 * Utilities.getAlphaOfColor(shapeColor) * getAlpha() / 255.0));
      renderer.paintRenderedImage(graphics);
    }
  }

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  /**
   * Ascent and line height are measured once on "A" and used for every line. A null context is
   * replaced by an identity, antialiased one without fractional metrics.
   */
  private void updateFont(FontRenderContext rc) {
    this.font = textShape.getFont();
    this.awtFont = new java.awt.Font(font.getName(), font.getStyle(), font.getSize());
    if (rc == null) {
      rc = new FontRenderContext(new AffineTransform(), true, false);
    }
    ascent = awtFont.getLineMetrics("A", rc).getAscent();
    lineHeight = awtFont.getLineMetrics("A", rc).getHeight();
    // A new font changes every width, so the text is always laid out again.
    updateText(rc);
  }

  private void updateText(FontRenderContext rc) {
    this.text = textShape.getText();
    layoutLines(rc);
    // If nothing measurable is left, for example null text, empty text or text of only newlines,
    // the shape's name in angle brackets is laid out instead.
    if (maxLineWidth == 0) {
      text = "<" + textShape.getName() + ">";
      layoutLines(rc);
    }
  }

  private void layoutLines(FontRenderContext rc) {
    textHeight = 0;
    this.maxLineWidth = 0;
    // Leaves lineWidths as it was from the previous layout.
    if (text == null || text.length() == 0) {
      return;
    }
    // StringTokenizer skips empty tokens, so "a\n\nb" gives two lines and the blank line is
    // dropped.
    StringTokenizer st = new StringTokenizer(text, "\n");
    if (rc == null) {
      rc = new FontRenderContext(new AffineTransform(), true, false);
    }

    lineWidths = new double[st.countTokens()];
    double maxHeight = 0;
    for (int i = 0; i < lineWidths.length; ++i) {
      String line = st.nextToken();
      Rectangle2D textBounds = awtFont.getStringBounds(line, rc);
      lineWidths[i] = textBounds.getWidth();
      maxLineWidth = Math.max(maxLineWidth, lineWidths[i]);
      // Height grows by the fixed lineHeight per line, whatever each line's measured bounds are.
      textHeight += lineHeight;
      maxHeight = Math.max(maxHeight, textBounds.getHeight());
    }
  }

  private void renderText() {
    // Rounds the size up and adds one pixel, so 80.3 by 30 text gets an 82 by 31 image.
    renderer.prepareRendering((int) Math.ceil(maxLineWidth) + 1, (int) Math.ceil(textHeight + 1));
    Graphics2D graphics = renderer.getGraphics2D();

    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    graphics.setColor(awtColor);
    if (awtFont != null) {
      graphics.setFont(awtFont);
    }
    FontRenderContext rc = new FontRenderContext(new AffineTransform(), true, false);
    StringTokenizer st = new StringTokenizer(text, "\n");
    double k = 0;
    if (alignment == AlignmentEnum.CENTER) {
      k = 0.5;
    } else if (alignment == AlignmentEnum.RIGHT) {
      k = 1.0;
    }
    // The first baseline is placed at the ascent, so the top of the first line touches y = 0.
    double currHeight = ascent;

    for (; st.hasMoreTokens(); currHeight += lineHeight) {
      String line = st.nextToken();
      Rectangle2D textBounds = awtFont.getStringBounds(line, rc);
      double currWidth = textBounds.getWidth();
      graphics.drawString(line, (float) ((maxLineWidth - currWidth) * k), (float) currHeight);
    }
    // The shape's current ignored state is passed to the final image step.
    renderer.renderImage(ModelUtilities.isIgnored(textShape));
  }

  @Override
  public void update() {
    //ROTATION BY USING IMAGE!

    boolean needToRender = false;

    if (ignored != ModelUtilities.isIgnored(textShape)) {
      ignored = ModelUtilities.isIgnored(textShape);
      needToRender = true;
    }

    // updateFont already re-reads the text, so text is only checked separately when the font is
    // unchanged.
    if (font == null || !font.equals(textShape.getFont())) {
      updateFont(null);
      needToRender = true;
    } else if (text == null || !text.equals(textShape.getText())) {
      updateText(null);
      needToRender = true;
    }
    if (alignment != textShape.getAlignment()) {
      this.alignment = textShape.getAlignment();
      needToRender = true;
    }
    if (!Utilities.equals(color, textShape.getColor())) {
      this.color = textShape.getColor();
      // A null model color leaves awtColor null.
      this.awtColor = color == null ? null : new Color(color);
      needToRender = true;
    }
    if (needToRender) {
      renderText();
    }
    // Four corners per line, two coordinates each.
    double[] points = new double[lineWidths.length * 8];

    double k = 0;
    if (alignment == AlignmentEnum.CENTER) {
      k = 0.5;
    } else if (alignment == AlignmentEnum.RIGHT) {
      k = 1.0;
    }

    double currHeight = 0;
    int i = 0;
    for (int l = 0; l < lineWidths.length; ++l) {
      double x1 = textShape.getX() - k * lineWidths[l];
      double y1 = textShape.getY() + currHeight;
      double x2 = x1 + lineWidths[l];
      double y2 = y1 + lineHeight;
      points[i++] = x1;
      points[i++] = y1;
      points[i++] = x1;
      points[i++] = y2;
      points[i++] = x2;
      points[i++] = y1;
      points[i++] = x2;
      points[i++] = y2;
      currHeight += lineHeight;
    }
    // The corners are rotated about the anchor first, then mapped from group to absolute
    // coordinates.
    Utilities.rotatePoints(points, textShape.getRotation(), textShape.getX(), textShape.getY());
    Utilities.convertToAbsolute(points, textShape.getGroup());
    Utilities.findBoundsOfPoints(bounds, points);

  }

  @Override
  public boolean containsPoint(double x, double y, int tolerance) {

    double[] point = {x, y};
    // Applies the inverse of update()'s transform, so the point ends up in the text's own frame
    // with the anchor at the origin.
    Utilities.convertToRelative(point, textShape.getGroup());
    // translating
    Utilities.translatePoints(point, -textShape.getX(), -textShape.getY());
    Utilities.rotatePoints(point, -textShape.getRotation(), 0, 0);

    if (point[1] < -tolerance) {
      return false;
    }

    // Truncating lineHeight to an int makes each hit band slightly shorter than the drawn line
    // spacing.
    int th = (int) lineHeight;

    double leftRatio = 0;
    double rightRatio = 0;

    // Gives the horizontal extent as multiples of the line width: left [0, w], right [-w, 0],
    // centre [-w/2, w/2].
    if (alignment == AlignmentEnum.LEFT) {
      rightRatio = 1.;
    } else if (alignment == AlignmentEnum.RIGHT) {
      leftRatio = -1.;
    } else {
      leftRatio = -0.5;
      rightRatio = 0.5;
    }

    for (int i = 0; i < lineWidths.length; ++i) {

      // The first line whose band, widened by the tolerance, holds the point decides the result. A
      // point beside that line returns false even if a neighbouring band would contain it.
      if (point[1] >= -tolerance & point[1] < th + tolerance) {
        if (point[0] >= leftRatio * lineWidths[i] - tolerance & point[0] < rightRatio * lineWidths[i] + tolerance) {
          return true;
        }
        return false;
      }
      // Moves the point up one line so the next iteration tests the next band against 0.
      point[1] -= th;

    }
    return false;
  }

  @Override
  public void dispose() {
    super.dispose();
    renderer.dispose();
  }

}
