package com.miremex.engine;

import java.util.Random;

/**
 * A continuous custom distribution: given by a frequency table (values and their weights, the
 * cumulative distribution piecewise linear between the values), by observed samples, or by ranges
 * (a range chosen by its weight, then a value uniform in it).
 */
public class CustomDistributionContinuous extends CustomDistributionAbstract<Double> {
	private static final long serialVersionUID = 1L;

	private final CustomDistribution distribution;
	private final double[] from, to;
	private final Sampler<Integer> ranges;

	public CustomDistributionContinuous(double[] values, double[] weights) {
		this(new CustomDistribution(values, weights));
	}

	public CustomDistributionContinuous(double[] samples) {
		this(new CustomDistribution(samples));
	}

	private CustomDistributionContinuous(CustomDistribution distribution) {
		this.distribution = distribution;
		this.from = this.to = null;
		this.ranges = null;
	}

	public CustomDistributionContinuous(double[] from, double[] to, double[] weights) {
		this.distribution = null;
		this.from = from;
		this.to = to;
		Integer[] indices = new Integer[weights.length];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = i;
		}
		this.ranges = new Sampler<>(indices, weights);
	}

	@Override
	public Double get(Random random) {
		if (distribution != null) {
			return distribution.get(random);
		}
		int i = ranges.sample(random);
		return Utilities.uniform(from[i], to[i], random);
	}
}
