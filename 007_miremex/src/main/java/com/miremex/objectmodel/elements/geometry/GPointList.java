package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An ordered list of points with integer coordinates. The points are kept as pairs of doubles;
 * {@link #fit(double)} decides what a coordinate keeps, so
 * {@link com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList} shares this code and keeps
 * the fractions.
 */
public class GPointList<P extends OMPoint> implements OMPointList<P>, Serializable {
  private static final long serialVersionUID = 1L;

  protected double[] coords = new double[8];
  protected int size;

  public GPointList() {
  }

  /**
   * The value a coordinate of this list keeps: the integer at or below it.
   */
  protected double fit(double v) {
    return Math.floor(v);
  }

  /**
   * A new point of the list's kind at (x, y).
   */
  @SuppressWarnings("unchecked")
  protected P createPoint(double x, double y) {
    return (P) new GPoint((int) x, (int) y);
  }

  /**
   * A new empty list of the same kind.
   */
  protected GPointList<P> newList() {
    return new GPointList<>();
  }

  protected double xAt(int index) {
    checkIndex(index);
    return coords[2 * index];
  }

  protected double yAt(int index) {
    checkIndex(index);
    return coords[2 * index + 1];
  }

  private void checkIndex(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
  }

  private void ensureCapacity(int points) {
    if (coords.length < 2 * points) {
      coords = Arrays.copyOf(coords, Math.max(2 * points, 2 * coords.length));
    }
  }

  protected void insert(double x, double y, int index) {
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }
    ensureCapacity(size + 1);
    System.arraycopy(coords, 2 * index, coords, 2 * index + 2, 2 * (size - index));
    coords[2 * index] = fit(x);
    coords[2 * index + 1] = fit(y);
    size++;
  }

  protected void set(double x, double y, int index) {
    checkIndex(index);
    coords[2 * index] = fit(x);
    coords[2 * index + 1] = fit(y);
  }

  @Override
  public int size() {
    return size;
  }

  public void addAll(GPointList list) {
    for (int i = 0; i < list.size(); i++) {
      insert(list.xAt(i), list.yAt(i), size);
    }
  }

  public void addPoint(OMPoint point) {
    insert(point.preciseX(), point.preciseY(), size);
  }

  public void addPoint(int x, int y) {
    insert(x, y, size);
  }

  public void insertPoint(OMPoint point, int index) {
    insert(point.preciseX(), point.preciseY(), index);
  }

  public void setPoint(OMPoint point, int index) {
    set(point.preciseX(), point.preciseY(), index);
  }

  public GPoint removePoint(int index) {
    GPoint removed = getPoint(index);
    System.arraycopy(coords, 2 * index + 2, coords, 2 * index, 2 * (size - index - 1));
    size--;
    return removed;
  }

  public void removeAllPoints() {
    size = 0;
  }

  /**
   * Cuts the list to newSize points, or extends it with points at (0, 0).
   */
  public void setSize(int newSize) {
    ensureCapacity(newSize);
    if (newSize > size) {
      Arrays.fill(coords, 2 * size, 2 * newSize, 0);
    }
    size = newSize;
  }

  @Override
  public P get(int index) {
    return createPoint(xAt(index), yAt(index));
  }

  @Override
  public OMPoint get(OMPoint point, int index) {
    if (point instanceof OMPoint2D) {
      ((OMPoint2D) point).setX(xAt(index));
      ((OMPoint2D) point).setY(yAt(index));
    } else {
      point.setX((int) Math.floor(xAt(index)));
      point.setY((int) Math.floor(yAt(index)));
    }
    return point;
  }

  public P getFirstPoint() {
    return get(0);
  }

  public GPoint getLastPoint() {
    return getPoint(size - 1);
  }

  public GPoint getPoint(int index) {
    return getPoint(new GPoint(), index);
  }

  /**
   * Writes the point at index into point, as that point's kind keeps it, and returns it.
   */
  public GPoint getPoint(GPoint point, int index) {
    point.set(xAt(index), yAt(index));
    return point;
  }

  /**
   * The middle point of an odd-sized list, else the point halfway between the two middle points.
   */
  public GPoint getMidpoint() {
    if (size % 2 == 0) {
      int i = size / 2;
      GPoint p = new GPoint();
      p.set((xAt(i - 1) + xAt(i)) / 2, (yAt(i - 1) + yAt(i)) / 2);
      return p;
    }
    return getPoint(size / 2);
  }

  @Override
  public GPointList getCopy() {
    GPointList<P> copy = newList();
    copy.addAll(this);
    return copy;
  }

  /**
   * The smallest rectangle holding all points, with integer sides; like a rectangle of pixels it
   * counts both end points, so a single point gives a 1 x 1 rectangle.
   */
  public GRectangle getBounds() {
    if (size == 0) {
      return new GRectangle();
    }
    double[] b = extent();
    int x = (int) Math.floor(b[0]);
    int y = (int) Math.floor(b[1]);
    return new GRectangle(x, y, (int) Math.ceil(b[2]) - x + 1, (int) Math.ceil(b[3]) - y + 1);
  }

  /**
   * minX, minY, maxX, maxY of the points.
   */
  protected double[] extent() {
    double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    for (int i = 0; i < size; i++) {
      b[0] = Math.min(b[0], coords[2 * i]);
      b[1] = Math.min(b[1], coords[2 * i + 1]);
      b[2] = Math.max(b[2], coords[2 * i]);
      b[3] = Math.max(b[3], coords[2 * i + 1]);
    }
    return b;
  }

  /**
   * Whether the polyline through the points crosses or enters the rectangle.
   */
  public boolean intersects(GRectangle rectangle) {
    double rx = rectangle.x, ry = rectangle.y, rr = rx + rectangle.width, rb = ry + rectangle.height;
    for (int i = 0; i < size; i++) {
      double x = coords[2 * i], y = coords[2 * i + 1];
      if (x >= rx && x <= rr && y >= ry && y <= rb) {
        return true;
      }
      if (i > 0) {
        double px = coords[2 * i - 2], py = coords[2 * i - 1];
        if (segmentsCross(px, py, x, y, rx, ry, rr, ry) || segmentsCross(px, py, x, y, rr, ry, rr, rb)
            || segmentsCross(px, py, x, y, rr, rb, rx, rb) || segmentsCross(px, py, x, y, rx, rb, rx, ry)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean segmentsCross(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
    double d1 = cross(x3, y3, x4, y4, x1, y1);
    double d2 = cross(x3, y3, x4, y4, x2, y2);
    double d3 = cross(x1, y1, x2, y2, x3, y3);
    double d4 = cross(x1, y1, x2, y2, x4, y4);
    return d1 * d2 <= 0 && d3 * d4 <= 0
        && Math.max(Math.min(x1, x2), Math.min(x3, x4)) <= Math.min(Math.max(x1, x2), Math.max(x3, x4))
        && Math.max(Math.min(y1, y2), Math.min(y3, y4)) <= Math.min(Math.max(y1, y2), Math.max(y3, y4));
  }

  private static double cross(double ax, double ay, double bx, double by, double px, double py) {
    return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
  }

  public void performScale(double scale) {
    for (int i = 0; i < 2 * size; i++) {
      coords[i] = fit(coords[i] * scale);
    }
  }

  public void performTranslate(int dx, int dy) {
    translate(dx, dy);
  }

  public void translate(int dx, int dy) {
    shift(dx, dy);
  }

  protected void shift(double dx, double dy) {
    for (int i = 0; i < size; i++) {
      coords[2 * i] = fit(coords[2 * i] + dx);
      coords[2 * i + 1] = fit(coords[2 * i + 1] + dy);
    }
  }

  /**
   * Swaps the x and y of every point.
   */
  public void transpose() {
    for (int i = 0; i < size; i++) {
      double x = coords[2 * i];
      coords[2 * i] = coords[2 * i + 1];
      coords[2 * i + 1] = x;
    }
  }

  public void reverse() {
    for (int i = 0, j = size - 1; i < j; i++, j--) {
      double x = coords[2 * i], y = coords[2 * i + 1];
      coords[2 * i] = coords[2 * j];
      coords[2 * i + 1] = coords[2 * j + 1];
      coords[2 * j] = x;
      coords[2 * j + 1] = y;
    }
  }

  public int[] toIntArray() {
    int[] result = new int[2 * size];
    for (int i = 0; i < result.length; i++) {
      result[i] = (int) Math.floor(coords[i]);
    }
    return result;
  }

  /**
   * Whether (x, y) lies inside the polygon the points enclose (even-odd rule).
   */
  public boolean polygonContainsPoint(int x, int y) {
    boolean inside = false;
    for (int i = 0, j = size - 1; i < size; j = i++) {
      double xi = coords[2 * i], yi = coords[2 * i + 1];
      double xj = coords[2 * j], yj = coords[2 * j + 1];
      if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
        inside = !inside;
      }
    }
    return inside;
  }

  /**
   * Whether (x, y) lies within tolerance of the polyline through the points.
   */
  public boolean polylineContainsPoint(int x, int y, int tolerance) {
    for (int i = 0; i < size; i++) {
      double x2 = coords[2 * i], y2 = coords[2 * i + 1];
      double x1 = i > 0 ? coords[2 * i - 2] : x2, y1 = i > 0 ? coords[2 * i - 1] : y2;
      double dx = x2 - x1, dy = y2 - y1;
      double len2 = dx * dx + dy * dy;
      double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / len2));
      double ex = x1 + t * dx - x, ey = y1 + t * dy - y;
      if (ex * ex + ey * ey <= (double) tolerance * tolerance) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GPointList)) return false;
    GPointList<?> l = (GPointList<?>) o;
    return size == l.size && Arrays.equals(coords, 0, 2 * size, l.coords, 0, 2 * size);
  }

  @Override
  public int hashCode() {
    int h = size;
    for (int i = 0; i < 2 * size; i++) {
      h = 31 * h + Double.hashCode(coords[i]);
    }
    return h;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
    for (int i = 0; i < size; i++) {
      if (i > 0) sb.append(", ");
      sb.append('(').append(coords[2 * i]).append(", ").append(coords[2 * i + 1]).append(')');
    }
    return sb.append(']').toString();
  }

  @Override
  public java.util.Iterator<P> iterator() {
    return java.util.stream.IntStream.range(0, size).mapToObj(this::get).iterator();
  }
}
