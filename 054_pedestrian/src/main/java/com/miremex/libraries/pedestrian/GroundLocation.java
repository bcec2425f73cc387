package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A place of a ground pedestrians go to (a point, a line, an area): what the places share is
 * written here once, on top of each one's own point drawing and squared distance.
 */
abstract class GroundLocation implements PathFeature, Serializable
{
	private static final long serialVersionUID = 1L;

	private final PedGround_xjal ground;

	GroundLocation(PedGround_xjal ground)
	{
		this.ground = ground;
	}

	@Override
	public PedGround_xjal getGround()
	{
		return ground;
	}

	@Override
	public PedPoint2D getPoint(PedSettings s)
	{
		return getPoint(s, null);
	}

	@Override
	public boolean contains(PedPoint2D p)
	{
		return contains(p, 0.0);
	}

	@Override
	public boolean contains(PedPoint2D p, double d)
	{
		return distanceSq(p) <= d * d;
	}

	@Override
	public double distance(PedPoint2D p)
	{
		return Math.sqrt(distanceSq(p));
	}
}
