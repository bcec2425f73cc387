package com.miremex.libraries.pedestrian;

/**
 * A line of a ground pedestrians go to or pass (a flow statistics line, an escalator's entry):
 * target points are taken along it.
 */
class LineFeature extends GroundLocation
{
	private static final long serialVersionUID = 1L;

	private final PedLine line;

	LineFeature(PedGround_xjal ground, PedLine line)
	{
		super(ground);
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
