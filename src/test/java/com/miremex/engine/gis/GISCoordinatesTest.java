/*
 * Checks how coordinate text is parsed into latitude and longitude: degrees, minutes and seconds,
 * hemisphere letters before or after the number, and longitudes past 180 wrapped round.
 */
package com.miremex.engine.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class GISCoordinatesTest {

	@Test
	void parsesDegreesMinutesSecondsAndHemispheres() throws ParseException {
		GISCoordinates c = GISCoordinates.parse("52°30'36\" N, 13°24'0\" W").get();
		// 52 + 30/60 + 36/3600 = 52.51, and W makes the longitude negative.
		assertEquals(52.51, c.getLatitude(), 1e-9);
		assertEquals(-13.4, c.getLongitude(), 1e-9);

		// The leading S makes 33.86 a southern, negative latitude.
		c = GISCoordinates.parse("S 33.86, 151.21").get();
		assertEquals(-33.86, c.getLatitude(), 1e-9);
		assertEquals(151.21, c.getLongitude(), 1e-9);

		// a longitude letter where the latitude stands
		assertThrows(ParseException.class, () -> GISCoordinates.parse("E 10, 20"));
	}

	/** A pole stays a pole and 180 stays the antimeridian; 190 east lies at 170 west. */
	@Test
	void polesAndTheAntimeridianKeepTheirPlace() throws ParseException {
		GISCoordinates c = GISCoordinates.parse("90, 180").get();
		assertEquals(90, c.getLatitude(), 1e-9);
		assertEquals(180, c.getLongitude(), 1e-9);
		// 190 is past 180, so it wraps by 360 to -170.
		assertEquals(-170, GISCoordinates.parse("10, 190").get().getLongitude(), 1e-9);
	}
}
