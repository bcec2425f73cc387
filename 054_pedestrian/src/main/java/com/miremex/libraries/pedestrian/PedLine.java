package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A segment on the plane of a ground: a wall, a portal, a line of a path.
 */
public class PedLine implements Serializable
{
	private static final long serialVersionUID = 1L;

	public double x1;
	public double y1;
	public double x2;
	public double y2;

	public PedLine()
	{
	}

	public PedLine(double x1, double y1, double x2, double y2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public PedLine(PedPoint2D p1, PedPoint2D p2)
	{
		this(p1.x, p1.y, p2.x, p2.y);
	}

	public double getX1()
	{
		return x1;
	}

	public double getY1()
	{
		return y1;
	}

	public double getX2()
	{
		return x2;
	}

	public double getY2()
	{
		return y2;
	}

	public PedPoint2D getP1()
	{
		return new PedPoint2D(x1, y1);
	}

	public PedPoint2D getP2()
	{
		return new PedPoint2D(x2, y2);
	}

	public double length()
	{
		return Math.hypot(x2 - x1, y2 - y1);
	}

	@Override
	public String toString()
	{
		return "[" + x1 + ", " + y1 + " - " + x2 + ", " + y2 + "]";
	}
}
