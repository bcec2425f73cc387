/*
 * Samples each generator 200,000 times from a seeded Random and checks its range and moments
 * against theoretical values within tolerances.
 */
package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class UtilitiesRandomTest {

	private static final int N = 200_000;

	@Test
	void triangularStaysInRangeWithItsMean() {
		Random r = new Random(1);
		double sum = 0;
		for (int i = 0; i < N; i++) {
			double x = UtilitiesRandom.triangular(10, 20, 60, r);
			assertTrue(x >= 10 && x <= 60);
			sum += x;
		}
		// Whatever the order of its three parameters, a triangular distribution's mean is their
		// average: (10 + 20 + 60) / 3 = 30.
		assertEquals(30, sum / N, 0.1);
	}

	@Test
	void triangularAVSpreadsAroundTheAverage() {
		Random r = new Random(2);
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
		for (int i = 0; i < N; i++) {
			double x = UtilitiesRandom.triangularAV(1000, 0.1, r);
			min = Math.min(min, x);
			max = Math.max(max, x);
			sum += x;
		}
		// With a spread of 0.1 around 1000, values stay within 900 to 1100, and the extremes must
		// come within 5 of those bounds.
		assertTrue(min >= 900 && min < 905 && max <= 1100 && max > 1095);
		assertEquals(1000, sum / N, 0.5);
	}

	@Test
	void uniformDiscrIncludesBothBounds() {
		Random r = new Random(3);
		int[] counts = new int[4];
		for (int i = 0; i < N; i++) {
			counts[UtilitiesRandom.uniform_discr(2, 5, r) - 2]++;
		}
		for (int c : counts) {
			// Each of the four values 2 to 5 should get a quarter of N, within 1% of N.
			assertEquals(N / 4.0, c, N / 100.0);
		}
	}

	@Test
	void exponentialAndNormalMoments() {
		Random r = new Random(4);
		double sumExp = 0, sumNorm = 0, sumNormSq = 0;
		for (int i = 0; i < N; i++) {
			sumExp += UtilitiesRandom.exponential(4, r);
			double x = UtilitiesRandom.normal(2, 10, r);
			sumNorm += x;
			sumNormSq += x * x;
		}
		// exponential(4) has mean 1 / 4; the checks below treat normal(2, 10) as standard
		// deviation 2 and mean 10.
		assertEquals(0.25, sumExp / N, 0.005);
		double mean = sumNorm / N;
		assertEquals(10, mean, 0.05);
		assertEquals(2, Math.sqrt(sumNormSq / N - mean * mean), 0.05);
	}
}
