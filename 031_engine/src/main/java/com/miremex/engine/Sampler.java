package com.miremex.engine;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;

/**
 * Draws elements with probabilities proportional to their weights (inverse transform over the
 * cumulative weights).
 */
class Sampler<E> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final E[] elements;
	private final double[] cumulativeWeights;

	@SuppressWarnings("unchecked")
	Sampler(Map<E, Double> weights) {
		this((E[]) weights.keySet().toArray(), weights.values().stream().mapToDouble(Double::doubleValue).toArray());
	}

	Sampler(E[] elements, double[] weights) {
		this.elements = elements;
		cumulativeWeights = new double[weights.length];
		double sum = 0;
		for (int i = 0; i < weights.length; i++) {
			sum += weights[i];
			cumulativeWeights[i] = sum;
		}
	}

	E sample(Random random) {
		double u = random.nextDouble() * cumulativeWeights[cumulativeWeights.length - 1];
		// the first element whose cumulative weight exceeds u
		int lo = 0, hi = cumulativeWeights.length - 1;
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (cumulativeWeights[mid] > u) {
				hi = mid;
			} else {
				lo = mid + 1;
			}
		}
		return elements[lo];
	}
}
