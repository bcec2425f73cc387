/*
 * Base for distributions that wrap a Sampler built from a weight map, from parallel value and
 * weight arrays, or from the repeat counts of a raw array, and return one Sampler draw per get
 * call.
 */
package com.miremex.engine;

import com.miremex.engine.internal.b;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;

abstract class WeightedDistribution<T> extends CustomDistributionAbstract<T> implements Serializable {

	private static final long serialVersionUID = -6509532822815813874L;

	protected final Sampler<T> distribution;

	protected WeightedDistribution(Map<T, Double> weights) {
		distribution = new Sampler<>(weights);
	}

	protected WeightedDistribution(T[] values, double[] weights) {
		distribution = new Sampler<>(values, weights);
	}

	protected WeightedDistribution(T[] array) {
		if (array.length == 0) {
			UtilitiesError.error(b.lb);
		}
		// Counts repeats, so {a, b, a} gives a weight 2 and b weight 1, in the map's iteration
		// order; groupingBy throws NullPointerException on null elements.
		Map<T, Long> freq = Arrays.asList(array).stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));		
		// copyOf only makes an array of the right runtime type and distinct-count length; the loop
		// overwrites every slot.
		T[] values = Arrays.copyOf(array, freq.size());
		double[] weights = new double[freq.size()];		
		int i = 0;
		for (Map.Entry<T, Long> e : freq.entrySet()) {
			values[i] = e.getKey();
			weights[i] = e.getValue();
			i++;
		}
		distribution = new Sampler<>(values, weights);
	}
	
	@Override
	public T get(Random random) {
		return distribution.sample(random);
	}
	
}
