package com.miremex.engine;

import java.io.Serializable;

/**
 * A point in 2D or 3D space (z is 0 for 2D points). In GIS space x holds the latitude and y the
 * longitude.
 */
public class Point implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public double x;

	public double y;

	public double z;

	/**
	 * All coordinates start at 0.
	 */
	public Point()
	{
	}

	public Point(final double x, final double y)
	{
		this.x = x;
		this.y = y;
	}

	public Point(final double x, final double y, final double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point(final Point p)
	{
		this(p.x, p.y, p.z);
	}

	public double getX() { return x; }

	public double getY() { return y; }

	public double getZ() { return z; }

	public double getLatitude() { return x; }

	public double getLongitude() { return y; }

	public Point setLocation(final double x, final double y)
	{
		this.x = x;
		this.y = y;
		return this;
	}

	public Point setLocation(final double x, final double y, final double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Point setLocation(final Point p)
	{
		return setLocation(p.x, p.y, p.z);
	}

	/**
	 * Sets the GIS coordinates; z is left as it is.
	 */
	public Point setLatLon(final double latitude, final double longitude)
	{
		return setLocation(latitude, longitude);
	}

	/**
	 * Squared 3D distance to the given point.
	 */
	public double distanceSq(final Point p)
	{
		final double dx = p.x - x, dy = p.y - y, dz = p.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	/**
	 * Squared distance to the point (x, y) in the XY plane.
	 */
	public double distanceSq(double x, double y)
	{
		final double dx = this.x - x;
		final double dy = this.y - y;
		return dx * dx + dy * dy;
	}

	/**
	 * 3D distance to the given point.
	 */
	public double distance(final Point p)
	{
		return Math.sqrt(distanceSq(p));
	}

	/**
	 * Squared distance to the given point in the XY plane (z is ignored).
	 */
	public double distanceSq2D(final Point p)
	{
		final double dx = p.x - x, dy = p.y - y;
		return dx * dx + dy * dy;
	}

	/**
	 * Distance to the given point in the XY plane (z is ignored).
	 */
	public double distance2D(final Point p)
	{
		return Math.sqrt(distanceSq2D(p));
	}

	/**
	 * Adds the coordinates of the given point to this one.
	 */
	public Point add(final Point p)
	{
		x += p.x;
		y += p.y;
		z += p.z;
		return this;
	}

	/**
	 * Subtracts the coordinates of the given point from this one.
	 */
	public Point sub(final Point p)
	{
		x -= p.x;
		y -= p.y;
		z -= p.z;
		return this;
	}

	@Override
	public Point clone()
	{
		try {
			return (Point) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		if (obj == null || obj.getClass() != getClass()) return false;
		final Point p = (Point) obj;
		return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0 && Double.compare(z, p.z) == 0;
	}

	/**
	 * True if the point lies within the given distance of this one (a tolerance of 0 means equal
	 * coordinates).
	 */
	public boolean equals(Point p, double tolerance)
	{
		return p != null && Math.abs(x - p.x) <= tolerance && Math.abs(y - p.y) <= tolerance && Math.abs(z - p.z) <= tolerance;
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
