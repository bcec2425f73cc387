package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A point on the plane of a ground, in meters.
 */
public class PedPoint2D implements Serializable
{
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;

	public PedPoint2D()
	{
	}

	public PedPoint2D(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public PedPoint2D(PedPoint2D p)
	{
		this(p.x, p.y);
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public PedPoint2D set(double x, double y)
	{
		this.x = x;
		this.y = y;
		return this;
	}

	public PedPoint2D set(PedPoint2D p)
	{
		return set(p.x, p.y);
	}

	public double distance(PedPoint2D p)
	{
		return Math.sqrt(distanceSq(p));
	}

	public double distanceSq(PedPoint2D p)
	{
		double dx = p.x - x;
		double dy = p.y - y;
		return dx * dx + dy * dy;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof PedPoint2D))
			return false;
		PedPoint2D p = (PedPoint2D) obj;
		return x == p.x && y == p.y;
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
