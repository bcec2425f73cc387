/*
 * Checks that setting the start date to null after a real date keeps model times mapped from that
 * earlier date.
 */
package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The dates of model times, which count from the start date.
 */
class EngineDateTest {

	@Test
	void turningTheCalendarDateOffKeepsTheDatesOfModelTimes() {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.HOUR);
		Date start = new Date(Utilities.toDateInMillis(2024, Calendar.MARCH, 1, 0, 0, 0));
		engine.setStartDate(start);
		engine.setStartDate(null);

		assertEquals(start, engine.date());
		// With hours as the time unit, time 1 lies 3600 * 1000 ms after the start.
		assertEquals(new Date(start.getTime() + 3600 * 1000), engine.timeToDate(1));
	}
}
