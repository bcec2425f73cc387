package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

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

  public static PrecisionPoint newEPrecisionPoint() {
    return new PrecisionPoint();
  }

  public static GPrecisionPoint newOMPrecisionPoint() {
    return new GPrecisionPoint();
  }

  /**
   * @return a new draw2d point at the point (a PrecisionPoint for a point of double coordinates)
   */
  public static Point fromPoint(OMPoint point) {
    return fromPoint(point instanceof OMPoint2D ? new PrecisionPoint() : new Point(), point);
  }

  /**
   * Sets the draw2d point to the point (its double coordinates if it is a PrecisionPoint).
   *
   * @return the draw2d point
   */
  public static <T extends Point> T fromPoint(T result, OMPoint point) {
    if (result instanceof PrecisionPoint) {
      ((PrecisionPoint) result).setPreciseX(point.preciseX());
      ((PrecisionPoint) result).setPreciseY(point.preciseY());
    } else {
      result.setLocation(point.getXInt(), point.getYInt());
    }
    return result;
  }

  /**
   * @return a new object-model point at the draw2d point (a GPrecisionPoint for a PrecisionPoint)
   */
  public static GPoint toPoint(Point point) {
    return toPoint(point instanceof PrecisionPoint ? new GPrecisionPoint() : new GPoint(), point);
  }

  /**
   * Sets the object-model point to the draw2d point (its double coordinates if it has them).
   *
   * @return the object-model point
   */
  public static <T extends OMPoint> T toPoint(T result, Point point) {
    if (result instanceof OMPoint2D) {
      ((OMPoint2D) result).setX(point.preciseX());
      ((OMPoint2D) result).setY(point.preciseY());
    } else {
      result.setX(point.x);
      result.setY(point.y);
    }
    return result;
  }

  /**
   * @return a new draw2d rectangle (a PrecisionRectangle for a GPrecisionRectangle)
   */
  public static Rectangle fromRectangle(GRectangle r) {
    if (r instanceof GPrecisionRectangle) {
      return new PrecisionRectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }
    return new Rectangle((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());
  }

  /**
   * @return a new object-model rectangle (a GPrecisionRectangle for a PrecisionRectangle)
   */
  public static GRectangle toRectangle(Rectangle r) {
    if (r instanceof PrecisionRectangle) {
      PrecisionRectangle p = (PrecisionRectangle) r;
      return new GPrecisionRectangle(p.preciseX(), p.preciseY(), p.preciseWidth(), p.preciseHeight());
    }
    return new GRectangle(r.x, r.y, r.width, r.height);
  }
}
