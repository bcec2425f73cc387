package com.miremex.libraries.pedestrian;

/**
 * A gate across a queue's serpentine path: where pedestrians enter or leave it.
 */
final class PedFlowLocation extends LineFeature
{
	private static final long serialVersionUID = 1L;

	PedFlowLocation(PedGround_xjal ground, PedLine line)
	{
		super(ground, line);
	}
}
