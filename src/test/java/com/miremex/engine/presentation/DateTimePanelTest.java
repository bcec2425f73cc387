/*
 * Builds a DateTimePanel for a fixed date and checks that one step of its time spinner moves the
 * selected date forward by exactly one minute, using the calendar as the expected value.
 */
package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Calendar;
import java.util.Locale;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import com.miremex.engine.internal.LocaleSupport;

/** The date and time fields of the run-until and pause-at popup. */
class DateTimePanelTest {

	@Test
	void theTimeOfTheGivenDateStepsByAMinute() {
		Calendar calendar = Calendar.getInstance(LocaleSupport.systemDefaultLocale);
		// Clearing first leaves seconds and milliseconds at zero, so the expected date can equal
		// what the panel returns.
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, 5, 10, 30);
		DateTimePanel panel = new DateTimePanel(Locale.UK, calendar.getTime(), null);
		JSpinner time = (JSpinner) panel.getComponent(3); // day, month, year, time

		Object next = time.getNextValue();
		assertNotNull(next);
		time.setValue(next);
		calendar.set(Calendar.MINUTE, 31);
		assertEquals(calendar.getTime(), panel.getSelectedDate());
	}
}
