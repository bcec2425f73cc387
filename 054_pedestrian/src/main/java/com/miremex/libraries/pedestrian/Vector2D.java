package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A vector on the plane of a ground: a direction, a velocity, a force.
 */
public class Vector2D implements Serializable
{
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;

	public Vector2D()
	{
	}

	public Vector2D(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public Vector2D(Vector2D v)
	{
		this(v.x, v.y);
	}

	public double length()
	{
		return Math.hypot(x, y);
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
