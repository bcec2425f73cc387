package com.miremex.libraries.pedestrian;

import java.io.Serializable;

/**
 * A line of a ground pedestrians go to or pass (a flow statistics line, an escalator's entry):
 * target points are taken along it.
 */
class LineFeature implements PathFeature, Serializable
{
	private static final long serialVersionUID = 1L;

	private final PedGround_xjal ground;

	private final PedLine line;

	LineFeature(PedGround_xjal ground, PedLine line)
	{
		this.ground = ground;
		this.line = line;
	}

	final PedLine getLine()
	{
		return line;
	}

	/** The line target points are taken on */
	PedLine getTargetLine()
	{
		return line;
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

	/**
	 * A point drawn uniformly along the line.
	 */
	@Override
	public PedPoint2D getPoint(PedSettings s, PedPoint2D p)
	{
		PedLine target = getTargetLine();
		double length = GeometryHelper.distance(target.getPoint(0), target.getPoint(1));
		if (p == null)
		{
			p = new PedPoint2D();
		}
		return GeometryHelper.pointOnSegment(target.getPoint(0), target.getPoint(1), s.uniform(0, length), p);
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
		return GeometryHelper.distanceToSegmentSq(line.getPoint(0), line.getPoint(1), p);
	}

	@Override
	public boolean intersects(PedPoint2D p0, PedPoint2D p1)
	{
		return GeometryHelper.segmentsIntersect(line.getPoint(0), line.getPoint(1), p0, p1);
	}
}
