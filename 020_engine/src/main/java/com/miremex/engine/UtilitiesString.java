/*
 * Static helpers that turn numbers, dates, calendar names and unit-carrying quantities into text,
 * mostly by delegating to shared formatters and name arrays held in ke.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ke;

import java.text.ParseException;
import java.util.Date;

public interface UtilitiesString {

	static String format(double value) {
		if (value == Double.NEGATIVE_INFINITY) return "-Infinity";
		if (value == Double.POSITIVE_INFINITY) return "+Infinity";
		if (Double.isNaN(value)) return "Not a Number";
		// Magnitudes above 9.999999999e9, or nonzero ones below 1e-3, go to ke.n and all others to
		// ke.a: 12345 uses ke.a, 0.0005 uses ke.n, and 0 stays with ke.a because zero is excluded.
		return (Math.abs(value) > 9.999999999e9 || (Math.abs(value) < 1E-3 && value != 0) ? ke.n : ke.a).get().format(value);
	}

	static String format(double value, IUnits<?> units) {
		String s = format(value);
		// Non-finite values keep only their fixed text, so no unit name follows "+Infinity" or
		// "Not a Number".
		if (Double.isFinite(value)) {
			s += " : " + units.getName();
		}
		return s;
	}

	static String format(int i) {
		return ke.j.get().format(i);
	}

	static String format(long l) {
		return ke.j.get().format(l);
	}

	@MireMexInternalAPI
	static int parseInt(String string) throws ParseException {
		return ke.j.get().parse(string).intValue();
	}

	static String format(boolean b) {
		return String.valueOf(b);
	}

	static String format(char c) {
		return String.valueOf(c);
	}

	static String format(Date d) {
		if (d == null) {
			return "null";
		}
		return ke.l.get().format(d);
	}

	static String formatDayOfWeek(int day, boolean abbreviated) {
		// The index goes straight into the array with no range check, so an out-of-range day or
		// month throws.
		return (abbreviated ? ke.i : ke.c)[day];
	}

	static String formatMonth(int month, boolean abbreviated) {
		return (abbreviated ? ke.f : ke.m)[month];
	}

	static String formatLengthUnits(LengthUnits units, boolean abbreviated) {
		return units.formatName(abbreviated);
	}

	static String formatAmountUnits(double value, AmountUnits units) {
		// The value is converted from the base unit (CUBIC_METER here, and likewise in the three
		// methods below) into units before formatting.
		return format(AmountUnits.CUBIC_METER.convertTo(value, units)) + " " + units.getName();
	}

	static String formatFlowRateUnits(double value, FlowRateUnits units) {
		return format(FlowRateUnits.CUBIC_METER_PER_SECOND.convertTo(value, units)) + " " + units.getName();
	}

	static String formatLengthUnits(double value, LengthUnits units) {
		return format(LengthUnits.METER.convertTo(value, units)) + " " + units.getName();
	}

	static String formatSpeedUnits(double value, SpeedUnits units) {
		return format(SpeedUnits.MPS.convertTo(value, units)) + " " + units.getName();
	}

}
