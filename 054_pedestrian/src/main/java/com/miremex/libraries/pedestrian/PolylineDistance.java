/*
 * Measures a polyline segment by segment: each method walks the segments counted by
 * getSegmentCount and takes each segment's end through end(), so a closed polyline includes its
 * segment back to the first vertex.
 */
package com.miremex.libraries.pedestrian;

/**
 * Distances to the segments of a polyline (closed or open), its length, and whether a segment
 * crosses it.
 */
final class PolylineDistance
{
	private PolylineDistance()
	{
	}

	private static PedPoint2D end(PolyLine line, int segment)
	{
		// The modulo wraps only the last segment of a closed polyline to vertex 0.
		return line.getVertex((segment + 1) % line.getVertices().length);
	}

	static double distanceSq(PolyLine line, PedPoint2D p)
	{
		// With fewer than two vertices there are no segments, so infinity is returned.
		double best = Double.POSITIVE_INFINITY;
		for (int i = 0; i < line.getSegmentCount(); i++)
		{
			best = Math.min(best, GeometryHelper.distanceToSegmentSq(line.getVertex(i), end(line, i), p));
		}
		return best;
	}

	static double length(PolyLine line)
	{
		// Unlike PolyLine.getLength, this adds the closing segment: a closed unit square gives 4,
		// an open one 3.
		double length = 0;
		for (int i = 0; i < line.getSegmentCount(); i++)
		{
			length += GeometryHelper.distance(line.getVertex(i), end(line, i));
		}
		return length;
	}

	static boolean crosses(PolyLine line, PedPoint2D p0, PedPoint2D p1)
	{
		for (int i = 0; i < line.getSegmentCount(); i++)
		{
			if (GeometryHelper.segmentsIntersect(line.getVertex(i), end(line, i), p0, p1))
			{
				return true;
			}
		}
		return false;
	}
}
