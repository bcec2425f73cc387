package com.miremex.engine.internal.scene;

import java.awt.Paint;

/**
 * An arc (a sector of an ellipse) to build: an oval's parameters (radii, height, the paints of its
 * band and of its area, half the band's width, segments of a full round), its start and sweep
 * angles (radians), and the level its far end is raised to (sloping down to its start).
 */
public class SectorState extends ArcRenderParams
{
  public final double startAngle;
  public final double sweepAngle;
  public final double baseZ;

  public SectorState(Paint fillColor, Paint lineColor, double halfLineWidth, double height, double radiusX,
      double radiusY, int segmentCount, double startAngle, double sweepAngle, double baseZ)
  {
    super(fillColor, lineColor, halfLineWidth, height, radiusX, radiusY, segmentCount);
    this.startAngle = startAngle;
    this.sweepAngle = sweepAngle;
    this.baseZ = baseZ;
  }
}
