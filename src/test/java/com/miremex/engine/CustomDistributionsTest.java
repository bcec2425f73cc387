package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The custom distributions a model declares draw values in proportion to their weights: discrete
 * ones from a frequency table (a value of weight 0 never comes) or from samples (by their counts),
 * options by their weights, continuous ones from ranges (a range by its weight, then uniform in it).
 */
class CustomDistributionsTest {

	private enum Size { SMALL, LARGE }

	@Test
	void valuesComeInProportionToTheirWeights() {
		Random random = new Random(1);
		CustomDistributionDiscrete table = new CustomDistributionDiscrete(new double[] { 1, 2, 3 }, new double[] { 1, 0, 3 });
		CustomDistributionDiscrete samples = new CustomDistributionDiscrete(new double[] { 5, 7, 5 });
		CustomDistributionOptions<Size> options = new CustomDistributionOptions<>(Size.values(), new double[] { 0, 2 });
		CustomDistributionContinuous ranges = new CustomDistributionContinuous(new double[] { 0, 10 }, new double[] { 1, 20 }, new double[] { 1, 3 });
		ranges.setRandom(random);
		int threes = 0, fives = 0, high = 0, n = 10000;
		for (int i = 0; i < n; i++) {
			double t = table.get(random);
			assertTrue(t == 1 || t == 3, "value " + t);
			threes += t == 3 ? 1 : 0;
			fives += samples.get(random) == 5 ? 1 : 0;
			assertEquals(Size.LARGE, options.get(random));
			double r = ranges.get();
			assertTrue(r >= 0 && r <= 1 || r >= 10 && r <= 20, "value " + r);
			high += r >= 10 ? 1 : 0;
		}
		assertEquals(0.75, threes / (double) n, 0.02);
		assertEquals(2 / 3.0, fives / (double) n, 0.02);
		assertEquals(0.75, high / (double) n, 0.02);
	}

	/** A negative weight is refused where it counts, in the last place too. */
	@Test
	void aNegativeLastWeightIsRefused() {
		assertThrows(RuntimeException.class, () -> new CustomDistribution(new double[] { 1, 2, 3 }, new double[] { 1, 1, -1 }, CustomDistribution.INTERPOLATION_NONE));
		assertThrows(RuntimeException.class, () -> new CustomDistributionOfOptions<>(Size.values(), new double[] { 2, -1 }));
	}
}
