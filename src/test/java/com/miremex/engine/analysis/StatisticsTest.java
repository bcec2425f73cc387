package com.miremex.engine.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StatisticsTest {

	@Test
	void discreteStatisticsOfSamples() {
		StatisticsDiscrete s = new StatisticsDiscrete();
		for (double v : new double[] { 2, 4, 4, 4, 5, 5, 7, 9 }) {
			s.add(v);
		}
		assertEquals(8, s.count());
		assertEquals(5, s.mean(), 1e-12);
		assertEquals(2, s.min());
		assertEquals(9, s.max());
		assertEquals(40, s.sum(), 1e-12);
		// sample variance: squared deviations 32 over n - 1 = 7
		assertEquals(32.0 / 7, s.variance(), 1e-12);
	}

	/** Five values have four degrees of freedom: the 95% half-width takes Student's t for 4, 2.776. */
	@Test
	void meanConfidenceOfFiveValuesUsesFourDegreesOfFreedom() {
		StatisticsDiscrete s = new StatisticsDiscrete();
		for (double v : new double[] { 1, 2, 3, 4, 5 }) {
			s.add(v);
		}
		// sample variance 10 / 4, so the standard error is sqrt(2.5 / 5)
		assertEquals(2.776 * Math.sqrt(0.5), s.meanConfidence(), 1e-12);
	}

	/** Each value holds from its time until the next one: the mean and integral weigh it by that span. */
	@Test
	void continuousStatisticsWeighValuesByTime() {
		StatisticsContinuous s = new StatisticsContinuous();
		s.add(2, 0);
		s.add(4, 10);
		assertEquals(20, s.integral(), 1e-12);
		assertEquals(40, s.integral(15), 1e-12);
		assertEquals(40.0 / 15, s.mean(15), 1e-12);
		assertEquals((40 + 16 * 5) / 15.0 - (40.0 / 15) * (40.0 / 15), s.variance(15), 1e-12);
		assertThrows(RuntimeException.class, () -> s.add(1, 5));
	}
}
