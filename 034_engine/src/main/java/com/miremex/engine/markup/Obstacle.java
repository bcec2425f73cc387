/*
 * Holds a line segment between two points, optionally with the markup it belongs to; the two-point
 * constructor leaves the markup null. The coordinate getters read through the current points, so
 * they throw a NullPointerException when a point is null.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

import java.io.Serializable;

@MireMexInternalAPI
public final class Obstacle implements Serializable
{
	private Point p1;
	private Point p2;

	private AbstractMarkup markup;

	public Obstacle(Point p1, Point p2, AbstractMarkup markup)
	{
		this.p1 = p1;
		this.p2 = p2;
		this.markup = markup;
	}

	public Obstacle(Point p1, Point p2)
	{
		this.p1 = p1;
		this.p2 = p2;
	}

	public Point getP1()
	{
		return p1;
	}

	public void setP1(Point p1)
	{
		this.p1 = p1;
	}

	public Point getP2()
	{
		return p2;
	}

	public void setP2(Point p2)
	{
		this.p2 = p2;
	}

	public double getX1()
	{
		return p1.x;
	}

	public double getY1()
	{
		return p1.y;
	}

	public double getX2()
	{
		return p2.x;
	}

	public double getY2()
	{
		return p2.y;
	}

	public AbstractMarkup getMarkup()
	{
		return markup;
	}

	private static final long serialVersionUID = 1L;
}
