/*
 * Wait behavior tied to a target point and a time span. It stores start, duration, a derived end
 * time and a wait speed, and reports WAIT as its type.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

final class WaitCommand extends PedBehavior implements Serializable {

	private static final long serialVersionUID = 1L;

	private PedTarget path;

	private double startTime;
	private double duration;
	private double endTime;
	private double waitSpeed;

	protected WaitCommand(PedTarget point, double startTime, double duration, double waitSpeed) {
		this.path = point;
		this.startTime = startTime;
		this.duration = duration;
		// The end time is derived once here; e.g. start 10 and duration 5 give 15. No setter
		// changes start or duration afterwards.
		this.endTime = startTime + duration;
		this.waitSpeed = waitSpeed;
	}

	@Override
	protected final PedTarget currentPoint() {
		return this.path;
	}

	/**
	 * Replaces only the target; the timing fields stay as constructed.
	 */
	private void setPoint(PedTarget point) {
		this.path = point;
	}

	private double getStartTime() {
		return this.startTime;
	}

	private double getDuration() {
		return this.duration;
	}

	private double getEndTime() {
		return this.endTime;
	}

	private double getWaitSpeed() {
		return this.waitSpeed;
	}

	@Override
	protected final PedConstants.PedAction getType() {
		return PedConstants.PedAction.WAIT;
	}

}
