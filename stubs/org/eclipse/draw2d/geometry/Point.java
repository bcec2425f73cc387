/*
 * Stand-in for draw2d's Point (org.eclipse.draw2d): the only draw2d served is a 2007 build whose
 * Point lacks the accessors later builds have and the code calls (x(), y(), preciseX(), preciseY()).
 * This class keeps the served build's members (the library's own classes use them) and adds those.
 */
package org.eclipse.draw2d.geometry;

/**
 * A point of int coordinates.
 */
public class Point implements Cloneable, java.io.Serializable, Translatable {
	static final long serialVersionUID = 1L;

	/** a point to use for a moment, instead of making one */
	public static final Point SINGLETON = new Point();

	public int x;
	public int y;

	public Point() {
	}

	public Point(Point p) {
		x = p.x;
		y = p.y;
	}

	public Point(org.eclipse.swt.graphics.Point p) {
		x = p.x;
		y = p.y;
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The coordinates are cut to ints.
	 */
	public Point(double x, double y) {
		this.x = (int) x;
		this.y = (int) y;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public double preciseX() {
		return x;
	}

	public double preciseY() {
		return y;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Point) {
			Point p = (Point) o;
			return p.x == x && p.y == y;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}

	public Point getCopy() {
		return new Point(x, y);
	}

	/**
	 * @return this point less the given one, as a size
	 */
	public Dimension getDifference(Point p) {
		return new Dimension(x - p.x, y - p.y);
	}

	public double getDistance(Point p) {
		return Math.hypot(p.x - x, p.y - y);
	}

	/**
	 * @return the square of the distance
	 */
	public int getDistance2(Point p) {
		long dx = p.x - x;
		long dy = p.y - y;
		long d2 = dx * dx + dy * dy;
		return d2 > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) d2;
	}

	/**
	 * @return the distance along the axes (|dx| + |dy|)
	 */
	public int getDistanceOrthogonal(Point p) {
		return Math.abs(p.x - x) + Math.abs(p.y - y);
	}

	public Point getNegated() {
		return getCopy().negate();
	}

	/**
	 * @return where the given point lies from this one: a combination of the
	 *         {@link org.eclipse.draw2d.PositionConstants} NORTH, SOUTH, EAST and WEST (y grows south)
	 */
	public int getPosition(Point p) {
		int result = org.eclipse.draw2d.PositionConstants.NONE;
		if (p.x > x) {
			result |= org.eclipse.draw2d.PositionConstants.EAST;
		} else if (p.x < x) {
			result |= org.eclipse.draw2d.PositionConstants.WEST;
		}
		if (p.y > y) {
			result |= org.eclipse.draw2d.PositionConstants.SOUTH;
		} else if (p.y < y) {
			result |= org.eclipse.draw2d.PositionConstants.NORTH;
		}
		return result;
	}

	public Point getScaled(double factor) {
		return getCopy().scale(factor);
	}

	public org.eclipse.swt.graphics.Point getSWTPoint() {
		return new org.eclipse.swt.graphics.Point(x, y);
	}

	public Point getTranslated(Dimension d) {
		return getCopy().translate(d);
	}

	public Point getTranslated(double dx, double dy) {
		return new Point(x + dx, y + dy);
	}

	public Point getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	public Point getTranslated(Point p) {
		return getCopy().translate(p);
	}

	public Point getTransposed() {
		return getCopy().transpose();
	}

	public static Point max(Point p1, Point p2) {
		return new Point(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y));
	}

	public static Point min(Point p1, Point p2) {
		return new Point(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y));
	}

	public Point negate() {
		x = -x;
		y = -y;
		return this;
	}

	@Override
	public void performScale(double factor) {
		scale(factor);
	}

	@Override
	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	/**
	 * Scales the coordinates, cut to ints.
	 */
	public Point scale(double factor) {
		return scale(factor, factor);
	}

	public Point scale(double xFactor, double yFactor) {
		x = (int) Math.floor(x * xFactor);
		y = (int) Math.floor(y * yFactor);
		return this;
	}

	public Point setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Point setLocation(Point p) {
		return setLocation(p.x, p.y);
	}

	@Override
	public String toString() {
		return "Point(" + x + ", " + y + ")";
	}

	public Point translate(Point p) {
		return translate(p.x, p.y);
	}

	public Point translate(Dimension d) {
		return translate(d.width, d.height);
	}

	public Point translate(int dx, int dy) {
		x += dx;
		y += dy;
		return this;
	}

	public Point transpose() {
		int t = x;
		x = y;
		y = t;
		return this;
	}
}
