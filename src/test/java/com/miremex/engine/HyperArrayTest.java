/*
 * Checks stddev on 1, 2, 3: squared deviations sum to 2, and 2 over n - 1 = 2 gives 1.
 */
package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HyperArrayTest {

	@Test
	void stddevIsTheSampleStandardDeviationOfTheValues() {
		HyperArray values = new HyperArray(new double[] {1, 2, 3}, new Dimension("model", "Item", "0-2"));
		assertEquals(1, values.stddev(), 1e-12);
	}
}
