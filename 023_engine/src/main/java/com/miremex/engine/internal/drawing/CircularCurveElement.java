/*
 * Packages a circular markup curve with grouped segments, a list of colors, a list of widths, and
 * start and end offsets, for a visitor to draw; the stroke settings go to the painted shape base.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;

public class CircularCurveElement extends PaintedShapeCommand {
  public CircularCurve curve;
  public List<List<MarkupSegment>> segmentGroups;
  public double startOffset;
  public double endOffset;
  public List<Color> colors;
  public List<Float> widths;

  public CircularCurveElement(
      Element3DHolder presentation, CircularCurve curve, List<List<MarkupSegment>> segmentGroups,
      List<Color> colors, List<Float> widths,
      float strokeWidth, double miterLimit, Paint outlinePaint, double startOffset, double endOffset) {

    // The base takes miterLimit before strokeWidth, the reverse of this constructor's parameter
    // order, and it receives null as its last argument.
    super(presentation, miterLimit, strokeWidth, outlinePaint, null);
    this.curve = curve;
    this.segmentGroups = segmentGroups;
    this.colors = colors;
    this.widths = widths;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  @Override
  void accept(RenderVisitor v) {
    v.visit(this);
  }
}
