package com.miremex.cloud.util;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * The number as the cloud reads it (Java's decimal form, e.g. "100.0").
	 */
	public static String toString(double value) {
		return Double.toString(value);
	}
}
