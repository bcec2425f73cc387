package com.miremex.engine.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DataSetTest {

	/** A full data set drops its oldest points; its extremes follow the points it keeps. */
	@Test
	void keepsTheLatestPointsUpToItsCapacity() {
		DataSet ds = new DataSet(3);
		ds.add(1, 50);
		ds.add(2, 10);
		ds.add(3, 20);
		ds.add(4, 30);
		assertEquals(3, ds.size());
		assertEquals(2, ds.getX(0));
		assertEquals(4, ds.getX(2));
		assertEquals(30, ds.getY(2));
		assertEquals(2, ds.getXMin());
		assertEquals(30, ds.getYMax());
		assertEquals(10, ds.getYMin());
	}

	/** Without duplicates of x, a point at the last x replaces the last point. */
	@Test
	void replacesTheLastPointAtTheSameX() {
		DataSet ds = new DataSet(10);
		ds.allowDuplicateX(false);
		ds.add(1, 5);
		ds.add(1, 7);
		assertEquals(1, ds.size());
		assertEquals(7, ds.getY(0));
	}

	/** The y of a replaced point no longer counts for the extremes. */
	@Test
	void theExtremesForgetAReplacedPoint() {
		DataSet ds = new DataSet(10);
		ds.allowDuplicateX(false);
		ds.add(0, 1);
		ds.add(1, 9);
		ds.add(1, 3);
		assertEquals(3, ds.getYMax());
		assertEquals(1, ds.getYMin());
	}
}
