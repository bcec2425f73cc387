package com.miremex.engine;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Error helpers for code that has no agent or engine at hand.
 */
public final class UtilitiesError {

	private UtilitiesError() {
	}

	/**
	 * Formats like {@link String#format(String, Object...)}; if the pattern doesn't fit the
	 * arguments, returns the pattern followed by the arguments instead of failing.
	 */
	public static String formatSafe(String pattern, Object... args) {
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			return String.format(pattern, args);
		} catch (IllegalFormatException e) {
			return pattern + " " + Arrays.toString(args);
		}
	}

	/**
	 * Throws a runtime exception with the formatted message. Declared to return it, so callers can
	 * write <code>throw error(...)</code>.
	 */
	public static RuntimeException error(String pattern, Object... args) {
		throw new RuntimeException(formatSafe(pattern, args));
	}

	/**
	 * Throws a runtime exception with the formatted message and the given cause.
	 */
	public static RuntimeException error(Throwable cause, String pattern, Object... args) {
		throw new RuntimeException(formatSafe(pattern, args), cause);
	}

	/**
	 * Returns the given throwable as a runtime exception, wrapping it if it is checked.
	 */
	public static RuntimeException getRuntimeException(Throwable t) {
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

	/**
	 * Rethrows a ThreadDeath, which must not be swallowed by code catching every throwable.
	 */
	@SuppressWarnings("removal")
	public static void processThreadDeath(Throwable t) {
		if (t instanceof ThreadDeath) {
			throw (ThreadDeath) t;
		}
	}

	/**
	 * Returns the class name of the object, or "null".
	 */
	public static String getClassSafe(Object o) {
		return o == null ? "null" : o.getClass().getName();
	}
}
