package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A target line of a ground (a polyline): pedestrians aim at a point drawn along it.
 */
final class PedTargetLocation implements PathFeature, Serializable
{
	private static final long serialVersionUID = 1L;

	private final PedGround_xjal ground;

	private final PolyLine line;

	PedTargetLocation(PedGround_xjal ground, PolyLine line)
	{
		this.ground = ground;
		this.line = line;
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
	public PedPoint2D getPoint(PedSettings s, PedPoint2D p)
	{
		return GeometryHelper.pointAlongPath(line, s.uniform(0, PolylineDistance.length(line)), p != null ? p : new PedPoint2D());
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

	@Override
	public double distanceSq(PedPoint2D p)
	{
		return PolylineDistance.distanceSq(line, p);
	}

	@Override
	public boolean intersects(PedPoint2D p0, PedPoint2D p1)
	{
		return PolylineDistance.crosses(line, p0, p1);
	}
}
