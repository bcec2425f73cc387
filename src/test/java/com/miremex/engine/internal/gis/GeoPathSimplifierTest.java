package com.miremex.engine.internal.gis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeoPathSimplifierTest {

	@Test
	void dropsPointsWithinToleranceAndKeepsTheFarthest() {
		// latitude, longitude pairs: a straight run north along a meridian, then a corner 50 km east
		double[] path = { 10, 20, 10.1, 20, 10.2, 20, 10.2, 20.5 };
		List<Integer> kept = new ArrayList<>();
		double[] simplified = GeoPathSimplifier.getInstance().simplify(path, 1000, kept);
		assertArrayEquals(new double[] { 10, 20, 10.2, 20, 10.2, 20.5 }, simplified, 1e-12);
		assertEquals(List.of(0, 2, 3), kept);
	}
}
