package com.miremex.engine.internal.scene;

import java.awt.Paint;

/**
 * An arc (a sector of an ellipse) to build: its radii, the offset of its inner edge, its start and
 * sweep angles (radians), its height and the level its far end is raised to (baseZ, sloping down to
 * its start), in how many segments a full round is built, and the paints of its top and of its side.
 */
public class SectorState
{
  public final double radiusX;
  public final double radiusY;
  public final double innerOffset;
  public final double startAngle;
  public final double sweepAngle;
  public final double height;
  public final double baseZ;
  public final int segmentCount;
  public final Paint topPaint;
  public final Paint sidePaint;

  public SectorState(double radiusX, double radiusY, double innerOffset, double startAngle, double sweepAngle,
      double height, double baseZ, int segmentCount, Paint topPaint, Paint sidePaint)
  {
    this.radiusX = radiusX;
    this.radiusY = radiusY;
    this.innerOffset = innerOffset;
    this.startAngle = startAngle;
    this.sweepAngle = sweepAngle;
    this.height = height;
    this.baseZ = baseZ;
    this.segmentCount = segmentCount;
    this.topPaint = topPaint;
    this.sidePaint = sidePaint;
  }

  public boolean isTopVisible()
  {
    return topPaint != null;
  }

  public boolean isSideVisible()
  {
    return sidePaint != null && height > 0;
  }
}
