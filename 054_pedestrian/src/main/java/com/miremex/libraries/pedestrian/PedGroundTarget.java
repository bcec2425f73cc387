package com.miremex.libraries.pedestrian;

import com.miremex.engine.markup.Attractor;

/**
 * A point of a ground pedestrians go to and turn to a given orientation at: an attractor of an
 * area, or an end of a service point or line.
 */
final class PedGroundTarget extends GroundPointLocation
{
	private static final long serialVersionUID = 1L;

	private final Attractor attractor;

	private final double orientation;

	PedGroundTarget(PedGround_xjal ground, PedPoint2D point, double orientation)
	{
		this(ground, point, null, orientation);
	}

	PedGroundTarget(PedGround_xjal ground, PedPoint2D point, Attractor attractor, double orientation)
	{
		super(ground, point);
		this.attractor = attractor;
		this.orientation = orientation;
	}

	/** The attractor the point was made from, or null */
	Attractor getAttractor()
	{
		return attractor;
	}

	/** The orientation (radians) pedestrians take at the point */
	double getOrientation()
	{
		return orientation;
	}
}
