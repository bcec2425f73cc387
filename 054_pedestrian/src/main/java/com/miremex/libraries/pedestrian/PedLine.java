package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A segment on the plane of a ground: a wall, a portal, a line of a path. Its two vertices are
 * points that the shape transformations move in place.
 */
public class PedLine implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final PedPoint2D[] vertices;

	public PedLine(double x1, double y1, double x2, double y2)
	{
		this(new PedPoint2D(x1, y1), new PedPoint2D(x2, y2));
	}

	public PedLine(PedPoint2D p1, PedPoint2D p2)
	{
		vertices = new PedPoint2D[] { p1, p2 };
	}

	/** The vertex 0 or 1 */
	public PedPoint2D getVertex(int index)
	{
		return vertices[index];
	}

	public PedPoint2D getPoint(int index)
	{
		return getVertex(index);
	}

	public PedPoint2D getEndPoint(int index)
	{
		return getVertex(index);
	}

	public PedPoint2D getEndpoint(int index)
	{
		return getVertex(index);
	}

	public PedPoint2D[] getVertices()
	{
		return vertices;
	}

	public PedPoint2D[] getPoints()
	{
		return getVertices();
	}

	public double getLength()
	{
		return Math.hypot(vertices[1].x - vertices[0].x, vertices[1].y - vertices[0].y);
	}

	@Override
	public String toString()
	{
		return "[" + vertices[0] + " - " + vertices[1] + "]";
	}
}
