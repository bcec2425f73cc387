/*
 * Uses GPointList's storage but keeps coordinates exact, because fit returns its input unchanged.
 * createPoint and newList make getters and getCopy give GPrecisionPoint objects and precise lists.
 */
package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;

/**
 * An ordered list of points with double coordinates.
 */
public class GPrecisionPointList<P extends OMPoint2D> extends GPointList<P> {
  private static final long serialVersionUID = 1L;

  public GPrecisionPointList() {
  }

  @Override
  protected double fit(double v) {
    // insert, set, shift and performScale all go through fit, so none of them round.
    return v;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected P createPoint(double x, double y) {
    return (P) new GPrecisionPoint(x, y);
  }

  @Override
  protected GPointList<P> newList() {
    return new GPrecisionPointList<>();
  }

  public void addPoint(double x, double y) {
    insert(x, y, size);
  }

  @Override
  public GPrecisionPoint getLastPoint() {
    // On an empty list the index is -1, and xAt throws IndexOutOfBoundsException.
    return getPoint(new GPrecisionPoint(), size - 1);
  }

  public GPrecisionPoint getPoint(GPrecisionPoint point, int index) {
    point.setX(xAt(index));
    point.setY(yAt(index));
    return point;
  }

  public GPrecisionPoint removePrecisePoint(int index) {
    // Reads the point first, since removePoint shifts the later points down into this index.
    GPrecisionPoint removed = getPoint(new GPrecisionPoint(), index);
    removePoint(index);
    return removed;
  }

  /**
   * The smallest rectangle holding all points; a single point gives a rectangle of size 0.
   */
  public GPrecisionRectangle getPreciseBounds() {
    if (size == 0) {
      return new GPrecisionRectangle(0, 0, 0, 0);
    }
    double[] b = extent();
    // No +1 here, unlike getBounds; for example, (1.5, 2) and (4, 3) give (1.5, 2, 2.5, 1).
    return new GPrecisionRectangle(b[0], b[1], b[2] - b[0], b[3] - b[1]);
  }

  public void performTranslate(double dx, double dy) {
    translate(dx, dy);
  }

  public void translate(double dx, double dy) {
    shift(dx, dy);
  }

  public double[] toDoubleArray() {
    // Only the 2 * size used entries are copied, without the spare capacity.
    return java.util.Arrays.copyOf(coords, 2 * size);
  }
}
