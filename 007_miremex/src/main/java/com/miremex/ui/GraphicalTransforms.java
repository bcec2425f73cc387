package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * Moves points between an element's own frame and its container's.
 */
public final class GraphicalTransforms {

  private GraphicalTransforms() {
  }

  /**
   * Turns the point in place about the origin by the angle (radians; clockwise on the screen, where
   * y grows downwards).
   */
  public static GPrecisionPoint rotate(GPrecisionPoint p, double angle) {
    double cos = Math.cos(angle), sin = Math.sin(angle);
    return p.setPreciseLocation(p.preciseX() * cos - p.preciseY() * sin, p.preciseX() * sin + p.preciseY() * cos);
  }

  /**
   * Moves the point in place from the element's frame to its container's: by the element's location.
   */
  public static GPrecisionPoint toAbsolute(GPrecisionPoint p, OMAbstractGraphicalElement element) {
    return p.translate(element.getX(), element.getY());
  }
}
