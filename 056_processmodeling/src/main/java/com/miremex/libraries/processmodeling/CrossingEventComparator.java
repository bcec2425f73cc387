package com.miremex.libraries.processmodeling;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders crossings by the time they happen at, earliest first.
 */
final class CrossingEventComparator implements Comparator<CrossingEvent>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(CrossingEvent a, CrossingEvent b) {
		return Double.compare(a.getTime(), b.getTime());
	}
}
