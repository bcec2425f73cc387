/*
 * Checks area and speed unit conversions against factors derived from length and time units.
 */
package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UnitsTest {

	@Test
	void areaUnitsSquareTheirLengthUnits() {
		assertEquals(1e6, AreaUnits.SQ_KILOMETER.convertTo(1, AreaUnits.SQ_METER), 1e-6);
		assertEquals(9, AreaUnits.SQ_YARD.convertTo(1, AreaUnits.SQ_FOOT), 1e-9);
		assertEquals(1.0 / 1e6, AreaUnits.SQ_MILLIMETER.modifier(AreaUnits.SQ_METER), 1e-18);
	}

	@Test
	void speedDividesLengthByTime() {
		assertEquals(10, SpeedUnits.KPH.convertTo(36, SpeedUnits.MPS), 1e-12);
		// One knot is 1.852 km per hour and one mile is 1.609344 km, so a knot is their ratio in
		// miles per hour.
		assertEquals(1.852 / 1.609344, SpeedUnits.KN.convertTo(1, SpeedUnits.MPH), 1e-12);
		assertEquals(60, SpeedUnits.FPS.convertTo(1, SpeedUnits.FPM), 1e-12);
	}
}
