package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;

import org.eclipse.draw2d.geometry.PointList;

/**
 * Converts between the editor's draw2d geometry and the object model's own (G*) geometry.
 * Lists with double coordinates on one side become lists with double coordinates on the other.
 */
public final class EclipseGeometry {

  private EclipseGeometry() {
  }

  /**
   * @return a new object-model list with the points of the draw2d list
   */
  public static GPointList<?> toPointList(PointList list) {
    if (list instanceof EclipsePrecisionPointList) {
      GPrecisionPointList<?> result = new GPrecisionPointList<>();
      double[] coords = ((EclipsePrecisionPointList) list).toDoubleArray();
      for (int i = 0; i < coords.length; i += 2) {
        result.addPoint(coords[i], coords[i + 1]);
      }
      return result;
    }
    GPointList<?> result = new GPointList<>();
    for (int i = 0; i < list.size(); i++) {
      result.addPoint(list.getPoint(i).x, list.getPoint(i).y);
    }
    return result;
  }

  /**
   * @return a new draw2d list with the points of the object-model list (a PrecisionPointList for a
   *         list of double points)
   */
  public static PointList fromPointList(OMPointList<?> list) {
    PointList result = list instanceof GPrecisionPointList ? new PrecisionPointList() : new PointList();
    GPrecisionPoint p = new GPrecisionPoint();
    for (int i = 0; i < list.size(); i++) {
      OMPoint point = list.get(p, i);
      if (result instanceof EclipsePrecisionPointList) {
        ((EclipsePrecisionPointList) result).addPoint(point.preciseX(), point.preciseY());
      } else {
        result.addPoint(point.getXInt(), point.getYInt());
      }
    }
    return result;
  }
}
