package com.miremex.libraries.processmodeling;

import java.io.Serializable;

import com.miremex.engine.DynamicEvent;

/**
 * A crossing of a conveyor piece computed at a time (in seconds): it happens after the offset,
 * through the scheduled event.
 */
final class CrossingEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	final double time;

	final double offset;

	final CrossingType type;

	/** The event scheduled for the crossing */
	DynamicEvent event;

	CrossingEvent(double time, double offset, CrossingType type) {
		this.time = time;
		this.offset = offset;
		this.type = type;
	}

	/** The time (in seconds) the crossing happens at */
	double getTime() {
		return time + offset;
	}
}
