/*
 * Routes over GIS maps whose paths are curves of GIS markup segments. Implementers supply the
 * coordinate-based getPathData and getDistance; the default methods adapt Point arguments to them
 * by passing latitude then longitude, and read positions and lengths from the curve itself.
 */
package com.miremex.engine.gis;

import com.miremex.engine.IRouteProvider;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;

public interface IGISRouteProvider extends IRouteProvider<Curve<GISMarkupSegment>> {

  public Curve<GISMarkupSegment> getPathData(double fromX, double fromY, double toX, double toY);

  /**
   * Returns distance between from and to coordinates
   */
  /**
   * The route through the given points, given as coordinate pairs.
   */
  public Curve<GISMarkupSegment> getPathData(double... coords);

  public double getDistance(double fromX, double fromY, double toX, double toY);

  /**
   * The passed curve is ignored; a new path is always requested.
   */
  public default Curve<GISMarkupSegment> getPathData(Point from, Point to, Curve<GISMarkupSegment> curve) {
    return getPathData(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
  }

  @Override
  public default double getDistance(Point from, Point to) {
    return getDistance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
  }

  public default Position getPositionAtOffset(final Curve<GISMarkupSegment> pathData, double remainingDistance, Position out) {
    // Zero remaining distance means the end point; both rotations are set to NaN to mark them as
    // unknown.
    if (remainingDistance == 0) {
      pathData.getEndPoint(out);
      out.verticalRotation = Double.NaN;
      out.rotation = Double.NaN;
      return out;
    }
    // Turns remaining distance into an offset from the start: on a curve of length 100 with 30
    // remaining, the position at offset 70 is read.
    return pathData.getPositionAtOffset(pathData.length() - remainingDistance, out);
  }

  public default double getLength(Curve<GISMarkupSegment> pathData) {
    return pathData.length();
  }

}
