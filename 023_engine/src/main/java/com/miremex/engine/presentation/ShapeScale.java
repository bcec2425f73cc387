/*
 * Draws a scale bar for an agent: a line with end ticks, a 0 caption, the length in the chosen
 * display units with the unit name under it, round intermediate labels and a strip of alternating
 * black and white bands. draw cancels the panel zoom so strokes and text keep screen size while
 * the bar still spans length model units. drawLabels and drawTicks both take their spacing from
 * niceStep of the converted length. Every conversion goes through the owner's scale, so owner must
 * be set before drawing; after deserialization restoreOwner supplies it.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A built-in shape that represents a scale.
 */
public class ShapeScale extends Shape {

  private static final long serialVersionUID = 6829802999047398715L;
  @MireMexCustomSerialization
  private transient Agent owner;
  private double length;
  private LengthUnits displayedUnits;

  /**
   * Height in screen pixels of the end ticks, which are drawn upward from the bar.
   */
  private static final int tickLength = 7;
  /**
   * English symbols keep a dot as the decimal separator whatever the default locale is.
   */
  private static final DecimalFormat decimalFormat =
      new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));

  public ShapeScale(
      Agent owner,
      boolean clickable,
      double x,
      double y,
      double rotation,
      double length,
      LengthUnits displayedUnits) {
    // owner and displayedUnits must be non-null; length is not checked.
    if (owner == null) {
      throw EngineUtils.runtimeError(UiMessages.argumentIsNull, "owner");
    }
    this.owner = owner;
    this.clickable = clickable;
    this.x = x;
    this.y = y;
    this.rotation = rotation;
    this.length = length;
    if (displayedUnits == null) {
      throw EngineUtils.runtimeError(UiMessages.argumentIsNull, "displayedUnits");
    }
    this.displayedUnits = displayedUnits;
  }

  public double getLength() {
    return length;
  }

  public void setLength(double length) {
    this.length = length;
  }

  public LengthUnits getDisplayedUnits() {
    return displayedUnits;
  }

  public void setDisplayedUnits(LengthUnits displayedUnits) {
    if (displayedUnits == null) {
      throw EngineUtils.runtimeError(UiMessages.argumentIsNull, "displayedUnits");
    }
    this.displayedUnits = displayedUnits;
  }

  public Agent getOwner() {
    return owner;
  }

  /**
   * Returns false.
   */
  @Override
  public boolean contains(double x, double y) {
    return false;
  }

  /**
   * Draws shape under interval onto graphics context.
   *
   * @param panel presentation panel.
   * @param g     graphics context.
   * @param at    affine transform.
   */
  @Override
  public void draw(com.miremex.engine.presentation.Panel panel, Graphics2D g, AffineTransform at,
      boolean showEnvLayer) {
    if (!isActive(showEnvLayer)) {
      return;
    }
    LineArrowGeometry.applyTransform(g, at, x, y, rotation);

    g.setColor(Color.black);
    g.setStroke(LineArrowGeometry.defaultStroke());

    // Scaling by the inverse of the average zoom makes one unit one screen pixel, so model
    // distances are multiplied by graphicsScl: at zoom 2 a length of 100 is drawn 200 pixels long.
    double graphicsScl = (at.getScaleX() + at.getScaleY()) / 2;
    double scl = 1 / graphicsScl;

    g.scale(scl, scl);
    g.drawLine(0, 0, (int) (length * graphicsScl), 0);
    g.drawLine(0, -tickLength, 0, 0);
    g.drawLine((int) (length * graphicsScl), -tickLength, (int) (length * graphicsScl),
        0);

    // The captions and the step choice use this value in displayedUnits, not the raw length.
    double lengthV = owner.getScale().toLengthUnits(length, displayedUnits);
    String lengthStr = formatDouble(lengthV);
    String units = Utilities.formatLengthUnits(this.displayedUnits, false);

    g.setFont(LineArrowGeometry.defaultFont());
    FontMetrics fontMetrics = g.getFontMetrics();
    int digitWidth = (int) fontMetrics.getStringBounds("0", g).getWidth();
    int fontHeight = fontMetrics.getHeight();

    int captionY = -9;
    int startCaptionX = (int) (length * graphicsScl + digitWidth);

    g.drawString("0", -(digitWidth + digitWidth / 2 + 2), captionY);
    g.drawString(lengthStr, startCaptionX, captionY);
    g.drawString(units, startCaptionX, captionY + fontHeight + 5);

    drawLabels(g, digitWidth, lengthV, graphicsScl, captionY);
    drawTicks(g, niceStep(lengthV) * pixelsPerUnit2(), graphicsScl);
  }

  public static String formatDouble(double number) {
    String lengthStr;
    // Values above 0.01 get at most two decimals; smaller ones keep three digits past their
    // magnitude: 0.005 has a log10 of about -2.3, so 2 + 3 = 5 places, giving 0.00500, which is
    // stripped to "0.005".
    if (number > 0.01) {
      lengthStr = decimalFormat.format(number);
    } else {
      BigDecimal bigDecimal = new BigDecimal(number);
      int scale = (int) Math.abs(Math.log(Math.abs(number)) / Math.log(10)) + 3;
      lengthStr = bigDecimal.setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
    return lengthStr;
  }

  private double pixelsPerUnit2() {
    return owner.getScale().pixelsPerUnit(displayedUnits);
  }

  private void drawLabels(Graphics g, int digitWidth, double lengthV, double graphicsScl, int captionY) {
    double nice = niceStep(lengthV);
    // With digitWidth 7 and step 10, the text "20" plus one digit gives a labelWidth of 21.
    int labelWidth = digitWidth * (formatDouble(2 * nice).length() + 1);
    // The spacing test is the same on every pass, so when one step on screen is not wider than
    // labelWidth, no intermediate labels appear at all.
    for (double labelVal = nice; nice * pixelsPerUnit2() * graphicsScl > labelWidth
        && labelVal < lengthV; labelVal += nice) {
      String labelStr = formatDouble(labelVal);
      double labelPixelX = labelVal * pixelsPerUnit2() * graphicsScl
          - digitWidth * labelStr.length() / 2;
      // Skips a label whose right half would pass the bar end and run into the end caption.
      if ((lengthV - labelVal) * graphicsScl * pixelsPerUnit2() > labelStr.length() * digitWidth / 2) {
        g.drawString(labelStr, (int) labelPixelX, captionY);
      }
    }
  }

  private void drawTicks(Graphics g, double tickLengthPixels, double graphicsScl) {
    int pixelLength = (int) length;
    final double halfTickLen = tickLengthPixels / 2;
    // The strip is cut into half-step segments and the last is shortened to the remainder: length
    // 100 with a half step of 30 gives 30, 30, 30 and 10.
    for (int i = 0; i < pixelLength / halfTickLen; i++) {
      double actualTickLen = halfTickLen * (i + 1) > pixelLength
          ? pixelLength % halfTickLen : halfTickLen;
      double tickLen = actualTickLen * graphicsScl;
      int startX = (int) (halfTickLen * i * graphicsScl);
      // Even segments get a start tick and a white fill, odd ones a black fill, and each gets a
      // black outline.
      if (i % 2 == 1) {
        g.setColor(Color.black);
      } else {
        g.drawLine(startX, -6, startX, 0);
        g.setColor(Color.white);
      }
      g.fillRect(startX, -3, (int) tickLen, 3);
      g.setColor(Color.black);
      g.drawRect(startX, -3, (int) tickLen, 3);
    }
  }

  // Chooses a round step (1, 2 or 5 times a power of ten) for about half of the given length
  private double niceStep(double length) {
    // Candidates are 1, 2 and 5 times the power of ten at or below half the length; the largest
    // strictly below that half wins, else the first: 30 gives half 15 and step 10, while 9 gives
    // 4.5 and step 2.
    double maxVal = Math.abs(length) / 2;
    double base = Math.floor(Math.log(maxVal) / Math.log(10));
    double[] approxFrac = new double[]{
        1 * Math.pow(10, base), 2 * Math.pow(10, base), 5 * Math.pow(10,
        base)};
    double[] errors = new double[approxFrac.length];
    for (int i = 0; i < errors.length; i++) {
      errors[i] = maxVal - approxFrac[i];
    }
    int mindex = 0;
    for (int i = 0; i < errors.length; i++) {
      if (errors[i] > 0 && errors[i] < errors[mindex]) {
        mindex = i;
      }
    }
    return Math.signum(length) * approxFrac[mindex];
  }

  /**
   * Returns the owner agent.
   *
   * @return result.
   */
  @Override
  public Presentable getPresentable() {
    return owner;
  }

  @Override
  @Deprecated
  @MireMexInternalCodegenAPI
  public void restoreOwner(Object o) {
    super.restoreOwner(o);
    // owner is transient, so it stays null after deserialization until an Agent is passed here.
    if (o instanceof Agent) {
      owner = (Agent) o;
    }
  }
}
