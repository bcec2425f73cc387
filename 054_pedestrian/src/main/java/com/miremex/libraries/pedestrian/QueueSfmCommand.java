/*
 * Queue behavior holding a single ground point target together with a distance and speed set at
 * construction; it reports QUEUE_SFM as its type.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

final class QueueSfmCommand extends PedBehavior implements Serializable {

	private static final long serialVersionUID = 1L;

	private PedTarget<GroundPointLocation> path;

	private double speed;
	private double distance;

	/**
	 * The point becomes the current point CommandList returns while this command is the tail;
	 * distance and speed have no setters.
	 */
	QueueSfmCommand(double distance, double speed, PedTarget<GroundPointLocation> point) {
		this.path = point;
		this.speed = speed;
		this.distance = distance;
	}

	final double getDistance() {
		return this.distance;
	}

	final double getSpeed() {
		return this.speed;
	}

	@Override
	protected final PedTarget<GroundPointLocation> currentPoint() {
		return this.path;
	}

	@Override
	protected final PedConstants.PedAction getType() {
		return PedConstants.PedAction.QUEUE_SFM;
	}
}
