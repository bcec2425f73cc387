package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The places pedestrians go to answer containment and distance the same way (GroundLocation):
 * an area contains its inside and counts distance from its outline, a line counts distance from
 * its segment, a point from itself; the allowance passed to contains widens each of them.
 */
class PedLocationsTest {

	private static PedPoint2D p(double x, double y) {
		return new PedPoint2D(x, y);
	}

	@Test
	void anAreaContainsItsInsideAndMeasuresFromItsOutline() {
		PedAreaLocation square = new PedAreaLocation(null,
				new PolyLine(new PedPoint2D[] { p(0, 0), p(2, 0), p(2, 2), p(0, 2) }, true));

		assertTrue(square.contains(p(1, 1)));
		assertEquals(0, square.distance(p(1, 1)));
		assertFalse(square.contains(p(3, 1)));
		assertEquals(1, square.distance(p(3, 1)), 1e-12);
		assertTrue(square.contains(p(3, 1), 1.0));
		assertEquals(4, square.getArea(), 1e-12);
		assertEquals(1, square.getCenterPoint().getX(), 1e-12);
		assertEquals(1, square.getCenterPoint().getY(), 1e-12);
	}

	@Test
	void aLineMeasuresFromItsSegmentAndIsCrossedBySegmentsThroughIt() {
		LineFeature line = new LineFeature(null, new PedLine(0, 0, 4, 0));

		assertEquals(3, line.distance(p(2, 3)), 1e-12);
		assertEquals(5, line.distance(p(7, 4)), 1e-12);
		assertFalse(line.contains(p(2, 0.5)));
		assertTrue(line.contains(p(2, 0.5), 0.5));
		assertTrue(line.intersects(p(2, -1), p(2, 1)));
		assertFalse(line.intersects(p(5, -1), p(5, 1)));
	}

	@Test
	void aPointIsReachedWithinTheAllowance() {
		GroundPointLocation point = new GroundPointLocation(null, p(1, 1));

		assertTrue(point.contains(p(1, 1)));
		assertFalse(point.contains(p(1.3, 1.4)));
		assertTrue(point.contains(p(1.3, 1.4), 0.5));
		assertEquals(0.5, point.distance(p(1.3, 1.4)), 1e-12);
		PedPoint2D into = p(9, 9);
		assertTrue(into == point.getPoint(null, into));
		assertEquals(1, into.getX());
	}
}
