package com.miremex.engine;

import com.miremex.engine.internal.x.MessageTemplates;
import com.miremex.engine.internal.x.RuntimeErrors;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Random;

/**
 * A distribution of discrete options with user-provided probabilities.
 * For more general-purpose custom distribution class see {@link CustomDistribution}.
 * 
 * @param <E>
 *            Is subclass of Enum
 */
public class CustomDistributionOfOptions<E extends Enum<E>> implements Serializable {

	/**
	 * Keep this value unchanged so that objects serialized earlier can still be deserialized.
	 */
	private static final long serialVersionUID = 8227797836954643838L;
	
	private Random random;
	/**
	 * Transient, so default Java serialization does not carry it. When it is set, its generator
	 * takes precedence over random.
	 */
	@MireMexCustomSerialization
	private transient Utilities utilities;

	private final E[] options;
	private final double[] weights;

	private final double[] cumulativeWeights;
	private final double totalWeight;

	/**
	 * Constructs a distribution of the given options with the given probabilities using the provided random number generator.
	 * The method {@link #get(Random)} returns one of the given options with the given weights treated as probabilities.
	 * @param options list of options to be sampled by {@link #get(Random)} method.
	 * @param weights weights to sample each corresponding option.
	 * @param rnd random number generator to be used.
	 */
	public CustomDistributionOfOptions(E options[], double[] weights, Random rnd) {
		this(options, weights);
		this.random = rnd;
	}

	/**
	 * Constructs a distribution of the given options with the given probabilities using the default random number generator of the given Utilities object.
	 * The method {@link #get(Random)} returns one of the given options with the given weights treated as probabilities.
	 * @param options list of options to be sampled by {@link #get(Random)} method.
	 * @param weights chance weights to sample each corresponding option.
	 * @param utilities the utilities object to be used.
	 */
	public CustomDistributionOfOptions(E[] options, double[] weights, Utilities utilities) {
		this(options, weights);
		this.utilities = utilities;
	}

	/**
	 * Constructs a distribution of the given options with the given probabilities so that it returns the given option value
	 * with the probability which is proportional to the respective provided weight
	 * @param options
	 *            list of options
	 * @param weights
	 *            weights
	 */
	public CustomDistributionOfOptions(E[] options, double[] weights) {
		// The arrays are stored as given and are not sorted; options keep the caller's order.
		this.options = options;
		this.weights = weights;
		if (options.length != weights.length) {
			throw RuntimeErrors.error(utilities, MessageTemplates.LENGTH_MISMATCH);
		}
		if (options.length <= 1) {
			throw RuntimeErrors.error(utilities, MessageTemplates.TOO_FEW_ARGUMENTS);
		}

		// EnumSet.add returns false for an option already present, which detects duplicates. A
		// null first option makes EnumSet.of throw NullPointerException.
		EnumSet<E> enumSet = EnumSet.of(options[0]);
		for (int i = 1; i < options.length; i++) {
			if (!enumSet.add(options[i])) {
				throw RuntimeErrors.formattedError(MessageTemplates.DUPLICATE_ARGUMENT, new Object[]{options[i]});
			}
		}

		for (int i = 0; i < weights.length; i++) {
			if (weights[i] < 0) {
				throw RuntimeErrors.formattedError(MessageTemplates.NEGATIVE_WEIGHT, new Object[]{weights[i]});
			}
		}

		double w = 0;
		this.cumulativeWeights = new double[options.length];
		// Exclusive prefix sums: option i owns the range [cw[i], cw[i+1]), so a zero-weight option
		// is never chosen. Example: weights {2,0,3} give cw {0,2,2} and total 5.
		for (int i = 0; i < weights.length; i++) {
			this.cumulativeWeights[i] = w;
			w += weights[i];
		}

		if (w <= 0) {
			throw RuntimeErrors.error(utilities, MessageTemplates.NON_POSITIVE_TOTAL_WEIGHT);
		}
		this.totalWeight = w;
	}

	/** 
	 * Returns a sample from this distribution using the given random number generator
	 * @param rng 
	 * 		random number generator
	 * @return
	 * 		random choice sample
	 */
	public E get(Random rng) {
		double r = Utilities.uniform(0, totalWeight, rng);
		int i_min = 0;
		int i_max = cumulativeWeights.length - 1;
		// Binary search ends with i_max == i_min+1. Example with cw {0,2,2}: r=2.5 leaves i_min=1
		// and i_max=2, and since cw[2] <= r it returns option 2.
		while (i_max - i_min > 1) {
			int i = (i_min + i_max) / 2;
			if (r < cumulativeWeights[i]) {
				i_max = i;
			} else {
				i_min = i;
			}
		}
		if (cumulativeWeights[i_max] <= r) {
			return options[i_max];
		} else {
			return options[i_min];
		}
	}

	/**
	 * Returns a sample from this distribution using the default generator of the Utilities object if present,
	 * otherwise the given random object.
	 * @return random choice sample
	 */
	public E get() {
		if (getRandomGenerator() == null) {
			throw RuntimeErrors.error(utilities, MessageTemplates.NO_RANDOM_GENERATOR);
		}
		return get(getRandomGenerator());
	}

	String describe() {
		StringBuilder sb = new StringBuilder();
		appendDescription(sb);
		return sb.toString();
	}

	private void appendDescription(StringBuilder sb) {
		if (cumulativeWeights == null) {
			sb.append(MessageTemplates.UNWEIGHTED_DESCRIPTION);
			sb.append(MessageTemplates.UNWEIGHTED_DISCRETE_DESCRIPTION).append(": ").append(options[0].getDeclaringClass().getSimpleName());
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(MessageTemplates.TO_STRING_HEADER);
		sb.append(RuntimeErrors.LINE_SEPARATOR);
		appendDescription(sb);
		sb.append(RuntimeErrors.LINE_SEPARATOR);
		sb.append(MessageTemplates.RANDOM_GENERATOR_LABEL).append(getRandomGenerator() == null ? MessageTemplates.RANDOM_GENERATOR_ABSENT : MessageTemplates.RANDOM_GENERATOR_PRESENT);
		sb.append(RuntimeErrors.LINE_SEPARATOR);
		sb.append(options.length);
		if (weights != null) {
			sb.append(MessageTemplates.WEIGHTED_VALUES_HEADER).append(RuntimeErrors.LINE_SEPARATOR);
			for (int i = 0; i < options.length; i++) {
				sb.append(options[i]).append('\t').append(Utilities.format(weights[i])).append(RuntimeErrors.LINE_SEPARATOR);
			}
		} else {
			sb.append(MessageTemplates.VALUES_HEADER).append(RuntimeErrors.LINE_SEPARATOR);
			for (int i = 0, end = Math.min(100, options.length); i < end; i++) {
				sb.append(options[i]).append(RuntimeErrors.LINE_SEPARATOR);
			}
			if (options.length > 100) {
				sb.append("...").append(RuntimeErrors.LINE_SEPARATOR);
			}
		}

		return sb.toString();
	}

	private Random getRandomGenerator() {
		// utilities wins whenever it is set, even if a Random was also given.
		return utilities != null ? utilities.getDefaultRandomGenerator() : random;
	}
}
