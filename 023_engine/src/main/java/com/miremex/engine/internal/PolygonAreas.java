package com.miremex.engine.internal;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoArray;

public final class PolygonAreas
{
	/**
	 * @param points sequence of coordinates in degrees,
	 *               order: latitude, longitude.
	 * @return area of surface enclosed by a polygon formed by
	 *         points, in units of square meters.
	 */
	public static double sphericalPolygonArea(double[] points)
	{
		GeoArray polygon = GeoArray.Double.createFromLatLonDegrees(points);

		int sides = 0;
		double degrees_turned = 0;

		// Needs at least two points.
		Geo k = polygon.get(0, new Geo());
		Geo j = polygon.get(1, new Geo());
		Geo jminus = new Geo(k);
		Geo jplus = new Geo(j);

		// a closing vertex equal to the first one is skipped
		Geo iplus = polygon.get(polygon.getSize()-1, new Geo());
		// When the last point repeats the first, it is excluded so that vertex is not counted
		// twice.
		boolean closed = jminus.equals(iplus);

		for(int i = 2; i < polygon.getSize()-(closed?1:0); i++)
		{
			++sides;
			polygon.get(i, iplus);
			degrees_turned += exteriorAngle(jminus, jplus, iplus);
			jminus.initialize(jplus);
			jplus.initialize(iplus);
		}


		// angle at the last vertex, turning back to the first one
		++sides;
		iplus.initialize(k);
		// The last two angles wrap around: at the last vertex toward the first one, then at the
		// first vertex toward the second one.
		degrees_turned += exteriorAngle(jminus, jplus, iplus);
		jminus.initialize(jplus);
		jplus.initialize(iplus);

		// angle at the first vertex
		++sides;
		iplus.initialize(j);
		degrees_turned += exteriorAngle(jminus, jplus, iplus);
		jminus.initialize(jplus);
		jplus.initialize(iplus);


		/*
		 * spherical excess: sum of the angles minus (n - 2) * pi
		 */
		double excessSquareRadians = degrees_turned - (sides - 2) * Math.PI;

		/*
		 * Earth radius in meters.
		 */
		double surfaceRadius = 6378137;

		// The excess times R squared gives the area: three right angles give 3π/2 − π = π/2, about
		// 6.39e13 m², one octant of the sphere.
		return excessSquareRadians * surfaceRadius * surfaceRadius;
	}

	/**
	 * angle at vertex b of the path a-b-c.
	 */
	private static double exteriorAngle(final Geo a, final Geo b, final Geo c)
	{
		// Subtracting the turn between the two great-circle planes from π gives the polygon's
		// angle at b.
		return Math.PI - signedAngle(a.cross(b), b.cross(c), b);
	}

	/**
	 * signed angle between vectors in radians, in range (-Pi:+Pi].
	 */
	private static double signedAngle(final Geo a, final Geo b, Geo refvector)
	{
		// atan2 of sine and cosine; the sign comes from the cross product projected onto
		// refvector.
		return Math.atan2(b.cross(a).dot(refvector), b.dot(a));
	}
}
