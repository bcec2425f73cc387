package com.miremex.libraries.pedestrian;

/**
 * A point of a ground pedestrians go to or stand at: a portal end, a service point, a place in a
 * formation.
 */
class GroundPointLocation extends GroundLocation
{
	private static final long serialVersionUID = 1L;

	private final PedPoint2D point;

	GroundPointLocation(PedGround_xjal ground, PedPoint2D point)
	{
		super(ground);
		this.point = point;
	}

	/** The point itself; moving it moves the location */
	PedPoint2D getPoint()
	{
		return point;
	}

	@Override
	public PedPoint2D getPoint(PedSettings s, PedPoint2D p)
	{
		if (p == null)
		{
			p = new PedPoint2D();
		}
		p.set(point);
		return p;
	}

	@Override
	public double distanceSq(PedPoint2D p)
	{
		return GeometryHelper.distanceSq(point, p);
	}

	/** Whether the segment from p0 to p1 passes through the point */
	@Override
	public boolean intersects(PedPoint2D p0, PedPoint2D p1)
	{
		return GeometryHelper.distanceToSegmentSq(p0, p1, point) == 0.0;
	}
}
