/*
 * Entry holding an event time and its originator. The tree links, colour flag and list links are
 * transient, so serialization keeps only time and originator. toString prints "time:  name", or
 * "[null]" when there is no originator.
 */
package com.miremex.engine;

import java.io.Serializable;

class ScheduledEvent  implements Serializable {
	private static final long serialVersionUID = 5088971888460551712L;
	double time;

	EventOriginator originator;
	transient ScheduledEvent left, right, parent;
	transient boolean black;
	transient ScheduledEvent next, prev;

	ScheduledEvent(EventOriginator originator, double time) {
		this.originator = originator;
		this.time = time;
	}

	@Override
	public String toString() {
		String origName = originator == null ? "[null]" : originator.getFullName();
		return new StringBuilder(String.valueOf(time))
			.append(":  ")
			.append(origName)
			.toString();
	}
}
