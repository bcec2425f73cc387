package com.miremex.engine;

/**
 * A discrete custom distribution of numbers: given by a frequency table (values and their weights)
 * or by observed samples (each distinct value weighted by its count).
 */
public class CustomDistributionDiscrete extends DiscreteDistribution<Double> {
	private static final long serialVersionUID = 1L;

	public CustomDistributionDiscrete(double[] values, double[] weights) {
		super(boxed(values), weights);
	}

	public CustomDistributionDiscrete(double[] samples) {
		super(boxed(samples));
	}

	private static Double[] boxed(double[] values) {
		Double[] boxed = new Double[values.length];
		for (int i = 0; i < values.length; i++) {
			boxed[i] = values[i];
		}
		return boxed;
	}
}
