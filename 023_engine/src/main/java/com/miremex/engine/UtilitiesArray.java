package com.miremex.engine;

import java.util.Arrays;
import java.util.Objects;

/**
 * Array helpers.
 */
public final class UtilitiesArray {

	private UtilitiesArray() {
	}

	/**
	 * Returns a new array holding the elements of a followed by those of b.
	 */
	public static <T> T[] concatenateArrays(T[] a, T[] b) {
		T[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Returns the index of the first element equal to the value, or -1.
	 */
	public static int indexOf(Object[] array, Object value) {
		for (int i = 0; i < array.length; i++) {
			if (Objects.equals(array[i], value)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean arrayContains(Object[] array, Object value) {
		return indexOf(array, value) >= 0;
	}

	/**
	 * Minimum of the values (+infinity for an empty array).
	 */
	public static double min(double[] values) {
		double result = Double.POSITIVE_INFINITY;
		for (double v : values) {
			result = Math.min(result, v);
		}
		return result;
	}

	/**
	 * Maximum of the values (-infinity for an empty array).
	 */
	public static double max(double[] values) {
		double result = Double.NEGATIVE_INFINITY;
		for (double v : values) {
			result = Math.max(result, v);
		}
		return result;
	}
}
