package com.miremex.engine.internal.y;

import java.awt.Paint;

/**
 * A polygon or polyline to extrude: its points (count of them, the first edgeCount edges drawn),
 * closed or not, the radius of its rounded corners, its height, and the paints of its cap (the top
 * and bottom faces) and of its side walls.
 */
public class PolygonParams
{
  public final int count;
  public final int edgeCount;
  public final double[] xs;
  public final double[] ys;
  public final double[] zs;
  public final boolean closed;
  public final double cornerRadius;
  public final double height;
  public final Paint capTexture;
  public final Paint sideTexture;

  public PolygonParams(int count, int edgeCount, double[] xs, double[] ys, double[] zs, boolean closed,
      double cornerRadius, double height, Paint capTexture, Paint sideTexture)
  {
    this.count = count;
    this.edgeCount = edgeCount;
    this.xs = xs;
    this.ys = ys;
    this.zs = zs;
    this.closed = closed;
    this.cornerRadius = cornerRadius;
    this.height = height;
    this.capTexture = capTexture;
    this.sideTexture = sideTexture;
  }

  public boolean hasCap()
  {
    return capTexture != null;
  }

  public boolean hasSide()
  {
    return sideTexture != null;
  }
}
