package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

import org.junit.jupiter.api.Test;

/** A map made as an older model makes it (not drawn). */
class ShapeGISMapTest {

	@SuppressWarnings("deprecation")
	@Test
	void aMapOfTheOlderConstructorIsCentredAtItsLatitudeAndLongitude() {
		Agent owner = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		ShapeGISMap map = new ShapeGISMap(owner, false, 0, 0, 600, 400, "", null, 52.0, 13.0, 1.0 / 200000, null, null);

		assertEquals(52.0, map.getCenterLatitude(), 1e-9);
		assertEquals(13.0, map.getCenterLongitude(), 1e-9);
	}
}
