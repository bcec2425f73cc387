package com.miremex.engine;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers shared by the engine and the model editor.
 */
public final class UtilitiesCommon {

	private UtilitiesCommon() {
	}

	/**
	 * Sets the time of day of the calendar to midnight.
	 */
	public static void dropTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Returns the start of the day of the given date, computed in the given calendar (whose time
	 * zone is used and whose time is overwritten).
	 */
	public static Date dropTime(Date date, Calendar c) {
		c.setTime(date);
		dropTime(c);
		return c.getTime();
	}
}
