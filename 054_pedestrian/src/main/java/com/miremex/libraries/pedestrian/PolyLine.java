package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * An outline on the plane of a ground: the vertices of an area, a target line, a path; closed or
 * open. The shape transformations move its vertices in place.
 */
final class PolyLine implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final PedPoint2D[] vertices;

	private final boolean closed;

	PolyLine(PedPoint2D[] vertices, boolean closed)
	{
		this.vertices = vertices;
		this.closed = closed;
	}

	PedPoint2D[] getVertices()
	{
		return vertices;
	}

	PedPoint2D getVertex(int index)
	{
		return vertices[index];
	}

	boolean isClosed()
	{
		return closed;
	}

	/** The segments between the vertices, with the one back to the first vertex if closed */
	int getSegmentCount()
	{
		if (vertices.length < 2)
			return 0;
		return closed ? vertices.length : vertices.length - 1;
	}
}
