package com.miremex.libraries.pedestrian;

/**
 * A point on the plane of a ground, in meters.
 */
public class PedPoint2D extends PedPoint
{
	private static final long serialVersionUID = 1L;

	public PedPoint2D()
	{
	}

	public PedPoint2D(double x, double y)
	{
		super(x, y);
	}

	public PedPoint2D(PedPoint p)
	{
		super(p);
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
}
