package com.miremex.libraries.pedestrian;

/**
 * A point of a ground pedestrians go to and wait at (an attractor, the tail of a queue).
 */
final class PedAttractorLocation extends GroundPointLocation
{
	private static final long serialVersionUID = 1L;

	PedAttractorLocation(PedGround_xjal ground, PedPoint2D point)
	{
		super(ground, new PedPoint2D(point));
	}
}
