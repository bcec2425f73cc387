package com.miremex.engine.internal.scene;

import com.miremex.engine.markup.MarkupSegment;

import java.awt.Paint;
import java.util.List;
import java.util.Map;

/**
 * A road to build: the paths of its outline with their widths, the path and width of its fill and
 * of its edge line, their paints, and the level it lies at.
 */
public class OutlineParams
{
  public final Map<List<MarkupSegment>, Double> pathWidths;
  public final Paint outlinePaint;
  public final List<MarkupSegment> fillPath;
  public final double fillWidth;
  public final Paint fillStyle;
  public final Paint fillPaint;
  public final List<MarkupSegment> edgePath;
  public final double edgeWidth;
  public final Paint edgePaint;
  public final double baseZ;

  public OutlineParams(Map<List<MarkupSegment>, Double> pathWidths, Paint outlinePaint, List<MarkupSegment> fillPath,
      double fillWidth, Paint fillStyle, Paint fillPaint, List<MarkupSegment> edgePath, double edgeWidth, Paint edgePaint,
      double baseZ)
  {
    this.pathWidths = pathWidths;
    this.outlinePaint = outlinePaint;
    this.fillPath = fillPath;
    this.fillWidth = fillWidth;
    this.fillStyle = fillStyle;
    this.fillPaint = fillPaint;
    this.edgePath = edgePath;
    this.edgeWidth = edgeWidth;
    this.edgePaint = edgePaint;
    this.baseZ = baseZ;
  }
}
