package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * Small geometry helpers of the material-handling markup: comparisons with a tolerance, clamping,
 * absolute locations and turns of point arrays.
 */
public final class MaterialMarkupGeometry {

  private MaterialMarkupGeometry() {
  }

  /**
   * @return whether the values differ by at most the tolerance
   */
  public static boolean equalsWithTolerance(double a, double b, double tolerance) {
    return Math.abs(a - b) <= tolerance;
  }

  /**
   * @return the value kept between the bounds
   */
  public static double clamp(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  /**
   * @return the element's location in the frame of its agent type: its location plus those of the
   *         graphical elements it is in
   */
  public static GPrecisionPoint getLocationInAgentType(OMAbstractGraphicalElement element) {
    GPrecisionPoint p = new GPrecisionPoint(element.getX(), element.getY());
    for (OMAbstractModelElement e = element.getParent(); e instanceof OMAbstractGraphicalElement
        && !(e instanceof com.miremex.objectmodel.elements.OMActiveObjectClass); e = e.getParent()) {
      p.translate(((OMAbstractGraphicalElement) e).getX(), ((OMAbstractGraphicalElement) e).getY());
    }
    return p;
  }

  /**
   * Turns the points (x, y pairs) in place by the angle (radians, clockwise on the screen) about
   * the center.
   */
  public static void rotatePoints(double[] points, double angle, double centerX, double centerY) {
    double cos = Math.cos(angle), sin = Math.sin(angle);
    for (int i = 0; i + 1 < points.length; i += 2) {
      double x = points[i] - centerX, y = points[i + 1] - centerY;
      points[i] = centerX + x * cos - y * sin;
      points[i + 1] = centerY + x * sin + y * cos;
    }
  }
}
