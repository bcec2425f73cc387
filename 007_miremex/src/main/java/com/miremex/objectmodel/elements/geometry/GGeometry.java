package com.miremex.objectmodel.elements.geometry;

import java.awt.geom.Line2D;

/**
 * Plane geometry tests on integer coordinates.
 */
public final class GGeometry {

  private GGeometry() {
  }

  /**
   * @return whether the segment from (x1, y1) to (x2, y2) and the one from (x3, y3) to (x4, y4)
   *         meet (touching counts)
   */
  public static boolean linesIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
    return Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4);
  }
}
