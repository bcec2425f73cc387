/*
 * Holds per-pedestrian settings and flags. A distance value starts at 80.0, a time value at 0.5
 * and the stop reason at NONE. The blocked, waiting and halted flags start false.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

final class PedParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private double maxDistance;

	private double reactionTime;

	private PedConstants.StopReason stopReason;

	private boolean blocked;

	private boolean waiting;

	private boolean halted;

	PedParameters() {
        this.maxDistance = 80.0;
        this.reactionTime = 0.500D;
        this.stopReason = PedConstants.StopReason.NONE;
    }

	/**
	 * getMass and setMass read and write the maxDistance field.
	 */
	final double getMass() {
		return this.maxDistance;
    }

	final void setMass(double maxDistance) {
		this.maxDistance = maxDistance;
    }

	/**
	 * Reads reactionTime, which the constructor sets to 0.5.
	 */
	final double getRelaxationTime() {
		return this.reactionTime;
    }

	final void setRelaxationTime(double reactionTime) {
		this.reactionTime = reactionTime;
    }

	final boolean isBlocked() {
		return this.blocked;
    }

	final void setBlocked(boolean blocked) {
		this.blocked = blocked;
    }

	final boolean isWaiting() {
		return this.waiting;
    }

	final void setWaiting(boolean waiting) {
		this.waiting = waiting;
    }

	final boolean isHalted() {
		return this.halted;
    }

	final void setHalted(boolean halted) {
		this.halted = halted;
    }

	final PedConstants.StopReason getStopReason() {
		return this.stopReason;
    }

	final void setStopReason(PedConstants.StopReason stopReason) {
		this.stopReason = stopReason;
    }

}
