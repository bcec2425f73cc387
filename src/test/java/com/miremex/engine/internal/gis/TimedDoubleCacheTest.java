/*
 * Checks that TimedDoubleCache stores a computed distance and also an empty result, so a second
 * lookup of either key never calls its supplier.
 */
package com.miremex.engine.internal.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.internal.Cache;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TimedDoubleCacheTest {

	@Test
	void keepsFoundDistancesAndRemembersRecentMisses() {
		// A HashMap keyed by double[] compares arrays by identity, so a hit needs the very same
		// array instance; the test reuses found and missing for that reason.
		Map<double[], double[]> store = new HashMap<>();
		TimedDoubleCache cache = new TimedDoubleCache(new Cache<double[], double[]>() {
			@Override
			public double[] get(double[] key) {
				return store.get(key);
			}

			@Override
			public void put(double[] key, double[] value) {
				store.put(key, value);
			}
		});
		double[] found = { 52.5, 13.4, 48.1, 11.6 };
		double[] missing = { 0, 0, 10, 10 };
		AtomicInteger fetches = new AtomicInteger();

		assertEquals(OptionalDouble.of(585000), cache.getOrCompute(found, () -> {
			fetches.incrementAndGet();
			return OptionalDouble.of(585000);
		}));
		// The supplier would give 1 and count a fetch, so getting 585000 shows the stored value
		// was used.
		assertEquals(OptionalDouble.of(585000), cache.getOrCompute(found, () -> {
			fetches.incrementAndGet();
			return OptionalDouble.of(1);
		}));
		assertEquals(OptionalDouble.empty(), cache.getOrCompute(missing, () -> {
			fetches.incrementAndGet();
			return OptionalDouble.empty();
		}));
		// An empty result is remembered as well; this supplier would give 1 if it were called.
		assertEquals(OptionalDouble.empty(), cache.getOrCompute(missing, () -> {
			fetches.incrementAndGet();
			return OptionalDouble.of(1);
		}));
		// Two fetches in all: one for the first lookup of each key.
		assertEquals(2, fetches.get());
	}
}
