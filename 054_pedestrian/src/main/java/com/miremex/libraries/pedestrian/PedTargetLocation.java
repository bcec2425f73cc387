package com.miremex.libraries.pedestrian;

/**
 * A target line of a ground (a polyline): pedestrians aim at a point drawn along it.
 */
final class PedTargetLocation extends GroundLocation
{
	private static final long serialVersionUID = 1L;

	private final PolyLine line;

	PedTargetLocation(PedGround_xjal ground, PolyLine line)
	{
		super(ground);
		this.line = line;
	}

	@Override
	public PedPoint2D getPoint(PedSettings s, PedPoint2D p)
	{
		return GeometryHelper.pointAlongPath(line, s.uniform(0, PolylineDistance.length(line)), p != null ? p : new PedPoint2D());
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
