package com.miremex.engine.internal.x;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class PathSimplifierTest {

	@Test
	void keepsThePointWhereAPathTurnsBack() {
		// latitude, longitude pairs: 55 km north along a meridian, then back 33 km
		double[] path = { 10, 20, 10.5, 20, 10.2, 20 };
		double[] simplified = PathSimplifier.getInstance().simplify(path.clone(), 1000, null);
		assertArrayEquals(path, simplified, 1e-12);
	}
}
