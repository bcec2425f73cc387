package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A vector on the plane of a ground: a direction, a velocity, a force. The operations change the
 * vector in place.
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

	public double getDx()
	{
		return x;
	}

	public double getDy()
	{
		return y;
	}

	public double getLength()
	{
		return length();
	}

	public double length()
	{
		return Math.hypot(x, y);
	}

	public void set(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public void set(Vector2D v)
	{
		set(v.x, v.y);
	}

	public void setXY(double x, double y)
	{
		set(x, y);
	}

	public void setX(double x)
	{
		this.x = x;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	/** Sets the velocity the vector tracks */
	public void setVelocity(double vx, double vy)
	{
		set(vx, vy);
	}

	/** The vector from the first point to the second */
	public void setFromTo(PedPoint2D from, PedPoint2D to)
	{
		set(to.x - from.x, to.y - from.y);
	}

	public void setFromPoints(PedPoint2D from, PedPoint2D to)
	{
		setFromTo(from, to);
	}

	public void copyFrom(Vector2D v)
	{
		set(v);
	}

	public void copyFrom(Displacement d)
	{
		set(d.getDx(), d.getDy());
	}

	public void add(Vector2D v)
	{
		x += v.x;
		y += v.y;
	}

	public void subtract(Vector2D v)
	{
		x -= v.x;
		y -= v.y;
	}

	public void scale(double s)
	{
		x *= s;
		y *= s;
	}

	public void divide(double s)
	{
		x /= s;
		y /= s;
	}

	/** Divides each coordinate by the other vector's */
	public void divide(Vector2D v)
	{
		x /= v.x;
		y /= v.y;
	}

	/** Makes the length 1; the zero vector stays as it is */
	public void normalize()
	{
		normalize(1.0);
	}

	/** Makes the length the given one, keeping the direction; the zero vector stays as it is */
	public void normalize(double length)
	{
		double len = length();
		if (len != 0.0)
		{
			scale(length / len);
		}
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
