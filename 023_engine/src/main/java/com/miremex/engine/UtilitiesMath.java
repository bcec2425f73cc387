package com.miremex.engine;

/**
 * Small numeric helpers.
 */
public final class UtilitiesMath {

	private UtilitiesMath() {
	}

	public static double sqr(double x) {
		return x * x;
	}

	/**
	 * Returns the value clamped to [min, max].
	 */
	public static double limit(double min, double x, double max) {
		return x < min ? min : x > max ? max : x;
	}

	/**
	 * Returns the value clamped to [min, max].
	 */
	public static int limit(int min, int x, int max) {
		return x < min ? min : x > max ? max : x;
	}
}
