package com.miremex.libraries.processmodeling;

import java.io.Serializable;

/**
 * Where the front of a conveyor piece was at a time (in seconds): the reference its later
 * positions are computed from with its speed.
 */
final class NodePosition implements Serializable {

	private static final long serialVersionUID = 1L;

	final double time;

	/** Distance of the piece's front from the conveyor entry (meters) */
	final double position;

	NodePosition(double time, double position) {
		this.time = time;
		this.position = position;
	}

	double getTime() {
		return time;
	}
}
