package com.miremex.engine;

import java.util.Random;

/**
 * Random distributions drawn from a given generator. {@link Utilities} offers the same functions
 * on the model's default generator.
 */
public final class UtilitiesRandom {

	private UtilitiesRandom() {
	}

	/**
	 * Uniform on [0, 1).
	 */
	public static double uniform(Random r) {
		return r.nextDouble();
	}

	/**
	 * Uniform on [min, max).
	 */
	public static double uniform(double min, double max, Random r) {
		return min + (max - min) * r.nextDouble();
	}

	/**
	 * Uniform integer from min to max, both included.
	 */
	public static int uniform_discr(int min, int max, Random r) {
		return min + (int) Math.floor((max - min + 1.0) * r.nextDouble());
	}

	/**
	 * Returns true with the given probability.
	 */
	public static boolean randomTrue(double p, Random r) {
		return r.nextDouble() < p;
	}

	/**
	 * One of the given values, each equally likely.
	 */
	public static <T> T randomFrom(T[] values, Random r) {
		return values[r.nextInt(values.length)];
	}

	/**
	 * One of the constants of the given enum, each equally likely.
	 */
	public static <E extends Enum<E>> E randomFrom(Class<E> enumClass, Random r) {
		return randomFrom(enumClass.getEnumConstants(), r);
	}

	/**
	 * Normal distribution with the given standard deviation and mean (note the order).
	 */
	public static double normal(double sigma, double mean, Random r) {
		return mean + sigma * r.nextGaussian();
	}

	/**
	 * Exponential distribution with the given rate (mean 1 / rate).
	 */
	public static double exponential(double rate, Random r) {
		return -Math.log(1 - r.nextDouble()) / rate;
	}

	/**
	 * Triangular distribution with the given minimum, mode and maximum.
	 */
	public static double triangular(double min, double mode, double max, Random r) {
		double u = r.nextDouble();
		double range = max - min;
		// The CDF at the mode is (mode - min) / range; invert the CDF on either side of it.
		if (u * range < mode - min) {
			return min + Math.sqrt(u * range * (mode - min));
		}
		return max - Math.sqrt((1 - u) * range * (max - mode));
	}

	/**
	 * Symmetric triangular distribution around the average, spread by the relative deviation: e.g.
	 * average 1000 and deviation 0.1 give values from 900 to 1100 with mode 1000.
	 */
	public static double triangularAV(double average, double relativeDeviation, Random r) {
		double delta = average * relativeDeviation;
		return triangular(average - delta, average, average + delta, r);
	}
}
