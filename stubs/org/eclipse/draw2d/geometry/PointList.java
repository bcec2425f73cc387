/*
 * Stand-in for draw2d's PointList (org.eclipse.draw2d): the only draw2d served is a 2007 build whose
 * PointList lacks polygonContainsPoint and polylineContainsPoint, which later builds have and the
 * code calls. This class keeps the served build's members (the library's own classes use them) and
 * adds those two.
 */
package org.eclipse.draw2d.geometry;

import java.awt.geom.Line2D;
import java.util.Arrays;

/**
 * An ordered list of points with int coordinates, kept as x, y pairs.
 */
public class PointList implements java.io.Serializable, Translatable {
	static final long serialVersionUID = 1L;

	private int[] points = new int[0];
	private int size;

	public PointList() {
	}

	/**
	 * @param points x, y pairs
	 */
	public PointList(int[] points) {
		this.points = points;
		this.size = points.length / 2;
	}

	public PointList(int size) {
		points = new int[size * 2];
	}

	public void addAll(PointList source) {
		for (int i = 0; i < source.size(); i++) {
			addPoint(source.getPoint(i));
		}
	}

	public void addPoint(Point p) {
		addPoint(p.x, p.y);
	}

	public void addPoint(int x, int y) {
		insertPoint(new Point(x, y), size);
	}

	public Rectangle getBounds() {
		if (size == 0) {
			return new Rectangle();
		}
		Rectangle bounds = new Rectangle(points[0], points[1], 0, 0);
		for (int i = 1; i < size; i++) {
			bounds.union(points[2 * i], points[2 * i + 1]);
		}
		return bounds;
	}

	public PointList getCopy() {
		return new PointList(Arrays.copyOf(points, size * 2));
	}

	public Point getFirstPoint() {
		return getPoint(0);
	}

	public Point getLastPoint() {
		return getPoint(size - 1);
	}

	/**
	 * @return the middle point of the list (of an even list, the point between the two middle ones)
	 */
	public Point getMidpoint() {
		if (size % 2 == 0) {
			return getPoint(size / 2 - 1).getTranslated(getPoint(size / 2)).scale(0.5);
		}
		return getPoint(size / 2);
	}

	public Point getPoint(int index) {
		return getPoint(new Point(), index);
	}

	public Point getPoint(Point p, int index) {
		check(index, size);
		return p.setLocation(new Point(points[2 * index], points[2 * index + 1]));
	}

	public void insertPoint(Point p, int index) {
		check(index, size + 1);
		if (points.length < 2 * size + 2) {
			points = Arrays.copyOf(points, Math.max(4, 2 * points.length + 2));
		}
		System.arraycopy(points, 2 * index, points, 2 * index + 2, 2 * (size - index));
		points[2 * index] = p.x;
		points[2 * index + 1] = p.y;
		size++;
	}

	/**
	 * @return true when a segment of the line through the points crosses the rectangle
	 */
	public boolean intersects(Rectangle r) {
		java.awt.Rectangle rect = new java.awt.Rectangle(r.x, r.y, r.width, r.height);
		if (size == 1) {
			return rect.contains(points[0], points[1]);
		}
		for (int i = 1; i < size; i++) {
			if (new Line2D.Double(points[2 * i - 2], points[2 * i - 1], points[2 * i], points[2 * i + 1]).intersects(rect)) {
				return true;
			}
		}
		return false;
	}

	public void performScale(double factor) {
		for (int i = 0; i < 2 * size; i++) {
			points[i] = (int) Math.floor(points[i] * factor);
		}
	}

	public void performTranslate(int dx, int dy) {
		for (int i = 0; i < size; i++) {
			points[2 * i] += dx;
			points[2 * i + 1] += dy;
		}
	}

	public void removeAllPoints() {
		size = 0;
	}

	public Point removePoint(int index) {
		Point removed = getPoint(index);
		System.arraycopy(points, 2 * index + 2, points, 2 * index, 2 * (size - index - 1));
		size--;
		return removed;
	}

	public void reverse() {
		for (int i = 0, j = size - 1; i < j; i++, j--) {
			int x = points[2 * i], y = points[2 * i + 1];
			points[2 * i] = points[2 * j];
			points[2 * i + 1] = points[2 * j + 1];
			points[2 * j] = x;
			points[2 * j + 1] = y;
		}
	}

	public void setPoint(Point p, int index) {
		check(index, size);
		points[2 * index] = p.x;
		points[2 * index + 1] = p.y;
	}

	/**
	 * Keeps the first newSize points; a larger size adds points at (0, 0).
	 */
	public void setSize(int newSize) {
		if (points.length < 2 * newSize) {
			points = Arrays.copyOf(points, 2 * newSize);
		}
		Arrays.fill(points, 2 * Math.min(size, newSize), 2 * newSize, 0);
		size = newSize;
	}

	public int size() {
		return size;
	}

	/**
	 * @return the x, y pairs by reference: changing the array changes the points
	 */
	public int[] toIntArray() {
		if (points.length != 2 * size) {
			points = Arrays.copyOf(points, 2 * size);
		}
		return points;
	}

	public final void translate(Point p) {
		translate(p.x, p.y);
	}

	public void translate(int dx, int dy) {
		performTranslate(dx, dy);
	}

	public void transpose() {
		for (int i = 0; i < size; i++) {
			int x = points[2 * i];
			points[2 * i] = points[2 * i + 1];
			points[2 * i + 1] = x;
		}
	}

	/**
	 * @return true when the point lies inside the polygon the points outline (even-odd rule)
	 */
	public boolean polygonContainsPoint(int x, int y) {
		boolean inside = false;
		for (int i = 0, j = size - 1; i < size; j = i++) {
			int xi = points[2 * i], yi = points[2 * i + 1], xj = points[2 * j], yj = points[2 * j + 1];
			if ((yi > y) != (yj > y) && x < (double) (xj - xi) * (y - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * @return true when the point lies within tolerance of a segment of the line through the points
	 */
	public boolean polylineContainsPoint(int x, int y, int tolerance) {
		for (int i = 1; i < size; i++) {
			if (Line2D.ptSegDist(points[2 * i - 2], points[2 * i - 1], points[2 * i], points[2 * i + 1], x, y) <= tolerance) {
				return true;
			}
		}
		return false;
	}

	private static void check(int index, int limit) {
		if (index < 0 || index >= limit) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + limit);
		}
	}
}
