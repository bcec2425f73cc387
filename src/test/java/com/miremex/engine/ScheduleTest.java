package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * A schedule of intervals in a cycle of 10 seconds (offsets in milliseconds, the model in seconds):
 * an interval added with the start of an earlier one replaces what it covers and no more.
 */
class ScheduleTest {

	private static final long SECOND = 1000;

	private static Schedule<Integer> schedule(boolean glue, long[] starts, long[] ends, Integer... values) {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		Agent owner = new Agent(engine, null, null);
		return new Schedule<>(owner, false, Calendar.MONDAY, 10 * SECOND, SECOND, null, 0, starts, ends, values, glue, null, false);
	}

	@Test
	void anIntervalEndingBeforeTheNextLeavesTheGapToTheDefault() {
		Schedule<Integer> s = schedule(false, new long[] { 0, 5 * SECOND, 0 }, new long[] { 2 * SECOND, 8 * SECOND, 3 * SECOND }, 1, 2, 3);

		assertEquals(Integer.valueOf(3), s.getValue(1));
		assertEquals(Integer.valueOf(0), s.getValue(4));
		assertEquals(Integer.valueOf(2), s.getValue(6));
	}

	@Test
	void glueMergesAnIntervalEndingInsideTheNextOfTheSameValue() {
		Schedule<Integer> s = schedule(true, new long[] { 0, 6 * SECOND, 0 }, new long[] { 5 * SECOND, 10 * SECOND, 8 * SECOND }, 1, 1, 1);

		assertEquals(Integer.valueOf(1), s.getValue(1));
		assertEquals(Integer.valueOf(1), s.getValue(5.5));
		assertEquals(Integer.valueOf(1), s.getValue(9));
	}

	@Test
	void aWeeklyCalendarScheduleWithSundayFirstKeepsAMondayIntervalOnMonday() {
		Schedule<Integer> s = new Schedule<>();
		s.setCalendarType(true);
		s.setFirstDayOfWeek(Calendar.SUNDAY);
		s.setTimeUnits(7 * 24 * 3600 * SECOND);
		s.setPeriod(1);
		s.setSnapTo(2024, 1, 7, 0, 0, 0);
		s.setDefaultValue(0);
		// Monday 10:00 to 12:00 (the days of the week count from Monday)
		s.addInterval(1, 1, 10, 0, 0, 1, 1, 12, 0, 0, 1);
		s.initialize();

		// 7 January 2024 is a Sunday, 8 January a Monday
		assertEquals(Integer.valueOf(1), s.getValue(new Date(Utilities.toDateInMillis(2024, Calendar.JANUARY, 8, 11, 0, 0))));
		assertEquals(Integer.valueOf(0), s.getValue(new Date(Utilities.toDateInMillis(2024, Calendar.JANUARY, 7, 11, 0, 0))));
	}
}
