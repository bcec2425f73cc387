package com.miremex.util;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A draw2d point list whose points keep double coordinates: the points it hands out are
 * PrecisionPoints, and the int API reads and sets the rounded values.
 */
public class EclipsePrecisionPointList extends PointList {
  private static final long serialVersionUID = 1L;

  /**
   * Holds 8 points before it first grows; entries past 2 * size may hold stale values.
   */
  private double[] coords = new double[16];
  private int size;

  public EclipsePrecisionPointList() {
  }

  /**
   * @param points x, y pairs
   */
  public EclipsePrecisionPointList(double[] points) {
    // An odd last value has no partner and is skipped.
    for (int i = 0; i + 1 < points.length; i += 2) {
      addPoint(points[i], points[i + 1]);
    }
  }

  public void addPoint(double x, double y) {
    insertPoint(x, y, size);
  }

  private void insertPoint(double x, double y, int index) {
    // An index equal to size is allowed and appends the point.
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
    // Grows to twice the length plus 2: the ninth point finds 18 > 16 and the array becomes 34
    // long. The copy below then shifts the points from index onward one place to the right.
    if (2 * size + 2 > coords.length) {
      coords = java.util.Arrays.copyOf(coords, 2 * coords.length + 2);
    }
    System.arraycopy(coords, 2 * index, coords, 2 * index + 2, 2 * (size - index));
    coords[2 * index] = x;
    coords[2 * index + 1] = y;
    size++;
  }

  private void check(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
  }

  @Override
  public void addAll(PointList list) {
    for (int i = 0; i < list.size(); i++) {
      addPoint(list.getPoint(i));
    }
  }

  @Override
  public void addPoint(Point p) {
    addPoint(p.preciseX(), p.preciseY());
  }

  @Override
  public void addPoint(int x, int y) {
    addPoint((double) x, (double) y);
  }

  @Override
  public void insertPoint(Point p, int index) {
    insertPoint(p.preciseX(), p.preciseY(), index);
  }

  @Override
  public Rectangle getBounds() {
    return getPreciseBounds();
  }

  public PrecisionRectangle getPreciseBounds() {
    // An empty list has a zero rectangle at (0, 0).
    if (size == 0) {
      return new PrecisionRectangle(0, 0, 0, 0);
    }
    double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < size; i++) {
      minX = Math.min(minX, coords[2 * i]);
      maxX = Math.max(maxX, coords[2 * i]);
      minY = Math.min(minY, coords[2 * i + 1]);
      maxY = Math.max(maxY, coords[2 * i + 1]);
    }
    return new PrecisionRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  @Override
  public PointList getCopy() {
    EclipsePrecisionPointList copy = new EclipsePrecisionPointList();
    // The copy gets its own array holding only the live coordinates, so changing one list never
    // changes the other.
    copy.coords = java.util.Arrays.copyOf(coords, Math.max(2 * size, 2));
    copy.size = size;
    return copy;
  }

  @Override
  public PrecisionPoint getFirstPoint() {
    // This and getLastPoint throw IndexOutOfBoundsException on an empty list.
    return getPrecisePoint(0);
  }

  @Override
  public PrecisionPoint getLastPoint() {
    return getPrecisePoint(size - 1);
  }

  @Override
  public Point getMidpoint() {
    // An even count averages the two middle points, so with 4 points it averages points 1 and 2.
    // An odd count takes the middle point, so with 5 points it takes point 2. An empty list
    // throws, because index -1 fails the check.
    if (size % 2 == 0) {
      PrecisionPoint a = getPrecisePoint(size / 2 - 1);
      PrecisionPoint b = getPrecisePoint(size / 2);
      return new PrecisionPoint((a.preciseX + b.preciseX) / 2, (a.preciseY + b.preciseY) / 2);
    }
    return getPrecisePoint(size / 2);
  }

  /**
   * @return the point, a PrecisionPoint
   */
  @Override
  public Point getPoint(int index) {
    return getPrecisePoint(index);
  }

  public PrecisionPoint getPrecisePoint(int index) {
    return getPrecisePoint(new PrecisionPoint(), index);
  }

  @Override
  public Point getPoint(Point p, int index) {
    // A PrecisionPoint gets the exact values. Any other Point gets them rounded with Math.round,
    // so 2.5 gives 3 and -2.5 gives -2.
    if (p instanceof PrecisionPoint) {
      return getPrecisePoint((PrecisionPoint) p, index);
    }
    check(index);
    return p.setLocation((int) Math.round(coords[2 * index]), (int) Math.round(coords[2 * index + 1]));
  }

  public PrecisionPoint getPoint(PrecisionPoint p, int index) {
    return getPrecisePoint(p, index);
  }

  public PrecisionPoint getPrecisePoint(PrecisionPoint p, int index) {
    check(index);
    p.setPreciseX(coords[2 * index]);
    return p.setPreciseY(coords[2 * index + 1]);
  }

  @Override
  public boolean intersects(Rectangle r) {
    return getPreciseBounds().intersects(r);
  }

  @Override
  public void performScale(double factor) {
    // Scales every coordinate about (0, 0).
    for (int i = 0; i < 2 * size; i++) {
      coords[i] *= factor;
    }
  }

  @Override
  public void performTranslate(int dx, int dy) {
    performTranslate((double) dx, (double) dy);
  }

  public void performTranslate(double dx, double dy) {
    for (int i = 0; i < size; i++) {
      coords[2 * i] += dx;
      coords[2 * i + 1] += dy;
    }
  }

  @Override
  public void translate(int dx, int dy) {
    performTranslate(dx, dy);
  }

  public void translate(double dx, double dy) {
    performTranslate(dx, dy);
  }

  @Override
  public void removeAllPoints() {
    // Only resets the count; the old values stay in the array until they are overwritten.
    size = 0;
  }

  @Override
  public PrecisionPoint removePoint(int index) {
    // getPrecisePoint checks the index before the shift, so a bad index throws and changes
    // nothing.
    PrecisionPoint removed = getPrecisePoint(index);
    System.arraycopy(coords, 2 * index + 2, coords, 2 * index, 2 * (size - index - 1));
    size--;
    return removed;
  }

  @Override
  public void reverse() {
    for (int i = 0, j = size - 1; i < j; i++, j--) {
      double x = coords[2 * i], y = coords[2 * i + 1];
      coords[2 * i] = coords[2 * j];
      coords[2 * i + 1] = coords[2 * j + 1];
      coords[2 * j] = x;
      coords[2 * j + 1] = y;
    }
  }

  @Override
  public void setPoint(Point p, int index) {
    check(index);
    coords[2 * index] = p.preciseX();
    coords[2 * index + 1] = p.preciseY();
  }

  /**
   * Keeps the first newSize points; a larger size adds points at (0, 0).
   */
  @Override
  public void setSize(int newSize) {
    // Growing fills the new places with zeros, because the array past the old size may still hold
    // values of removed points. Going from 5 points to 7 sets entries 10 to 13 to 0.
    if (2 * newSize > coords.length) {
      coords = java.util.Arrays.copyOf(coords, 2 * newSize);
    }
    java.util.Arrays.fill(coords, 2 * Math.min(size, newSize), 2 * newSize, 0);
    size = newSize;
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public int[] toIntArray() {
    // Rounds each coordinate with Math.round.
    int[] result = new int[2 * size];
    for (int i = 0; i < result.length; i++) {
      result[i] = (int) Math.round(coords[i]);
    }
    return result;
  }

  /**
   * @return the coordinates (x, y pairs) by reference, as draw2d's toIntArray: changing the array
   *         changes the points
   */
  public double[] toDoubleArray() {
    // Trims the array to exactly 2 * size so the caller sees only live points; the next addPoint
    // then has to grow it again. equals, hashCode and toString rely on this trim to leave out
    // stale entries.
    if (coords.length != 2 * size) {
      coords = java.util.Arrays.copyOf(coords, 2 * size);
    }
    return coords;
  }

  @Override
  public void transpose() {
    for (int i = 0; i < size; i++) {
      double x = coords[2 * i];
      coords[2 * i] = coords[2 * i + 1];
      coords[2 * i + 1] = x;
    }
  }

  public boolean polygonContainsPoint(int x, int y) {
    boolean inside = false;
    // Uses an even-odd ray cast: each edge from point j to point i, with the last point joined to
    // the first, toggles inside when its ends lie on opposite sides of y and its crossing with
    // that line lies to the right of x. The side test comes first, so yj - yi is never zero in the
    // division.
    for (int i = 0, j = size - 1; i < size; j = i++) {
      double xi = coords[2 * i], yi = coords[2 * i + 1], xj = coords[2 * j], yj = coords[2 * j + 1];
      if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
        inside = !inside;
      }
    }
    return inside;
  }

  public boolean polylineContainsPoint(int x, int y, int tolerance) {
    // Returns true as soon as one segment between consecutive points lies within tolerance of (x,
    // y); a list of fewer than two points never matches.
    for (int i = 1; i < size; i++) {
      if (java.awt.geom.Line2D.ptSegDist(coords[2 * i - 2], coords[2 * i - 1], coords[2 * i], coords[2 * i + 1], x, y) <= tolerance) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    // Equal only to another list of this class holding the same points in the same order, compared
    // as doubles; both calls may trim their arrays.
    return o instanceof EclipsePrecisionPointList && java.util.Arrays.equals(toDoubleArray(), ((EclipsePrecisionPointList) o).toDoubleArray());
  }

  @Override
  public int hashCode() {
    return java.util.Arrays.hashCode(toDoubleArray());
  }

  @Override
  public String toString() {
    return java.util.Arrays.toString(toDoubleArray());
  }
}
