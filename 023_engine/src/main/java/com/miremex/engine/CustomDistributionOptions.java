package com.miremex.engine;

/**
 * A custom distribution of the options of an option list, each with its weight.
 */
public class CustomDistributionOptions<E> extends DiscreteDistribution<E> {
	private static final long serialVersionUID = 1L;

	public CustomDistributionOptions(E[] options, double[] weights) {
		super(options, weights);
	}
}
