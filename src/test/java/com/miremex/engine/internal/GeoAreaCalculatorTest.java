package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GeoAreaCalculatorTest {

	// one degree by one degree north-east of (0, 0) on a sphere of radius 6378137 m:
	// R^2 * (1 degree in radians) * sin(1 degree); the region's edges are great-circle arcs, whose
	// northern one bulges a little poleward, hence the tolerance
	private static final double CELL = 6378137.0 * 6378137.0 * Math.toRadians(1) * Math.sin(Math.toRadians(1));

	@Test
	void areaOfGisRegionIsTheSmallerSideWhateverTheVertexOrderOrClosingVertex() {
		double[] counterClockwise = { 0, 0, 0, 1, 1, 1, 1, 0 };
		double[] clockwiseClosed = { 0, 0, 1, 0, 1, 1, 0, 1, 0, 0 };
		assertEquals(CELL, GeoAreaCalculator.computeArea(counterClockwise), CELL * 1e-4);
		assertEquals(CELL, GeoAreaCalculator.computeArea(clockwiseClosed), CELL * 1e-4);
	}
}
