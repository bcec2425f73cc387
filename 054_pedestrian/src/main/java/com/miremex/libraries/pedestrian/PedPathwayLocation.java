package com.miremex.libraries.pedestrian;

/**
 * A crossing of a pathway: a segment across the way, between its left and right points.
 * Pedestrians aim at the segment pulled in from both ends, so they keep off the walls.
 */
final class PedPathwayLocation extends LineFeature
{
	private static final long serialVersionUID = 1L;

	/** The segment pulled in from both ends by the obstacle offset */
	private final PedLine inner;

	PedPathwayLocation(PedGround_xjal ground, PedLine line, PedLine inner)
	{
		super(ground, line);
		this.inner = inner;
	}

	@Override
	PedLine getTargetLine()
	{
		return inner;
	}

	PedPoint2D getLeftPoint()
	{
		return getLine().getPoint(0);
	}

	PedPoint2D getRightPoint()
	{
		return getLine().getPoint(1);
	}

	/** Length of the crossing, the width of the way */
	double getLength()
	{
		return GeometryHelper.distance(getLeftPoint(), getRightPoint());
	}

	double getWidth()
	{
		return getLength();
	}
}
