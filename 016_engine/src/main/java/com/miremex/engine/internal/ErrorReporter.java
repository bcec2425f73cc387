package com.miremex.engine.internal;

import com.miremex.engine.UtilitiesError;

/**
 * Reports problems of engine code that has no engine at hand: failures it recovers from, errors
 * of objects without an owner, and warnings.
 */
public final class ErrorReporter {

	private ErrorReporter() {
	}

	/**
	 * Reports a failure the caller recovers from, as one line on the error stream.
	 */
	public static void report(Throwable t) {
		System.err.println(t);
	}

	/**
	 * Returns a runtime exception with the formatted message, to be thrown by the caller.
	 */
	public static RuntimeException error(String pattern, Object... args) {
		return new RuntimeException(UtilitiesError.formatSafe(pattern, args));
	}

	/**
	 * Returns a runtime exception with the message as it is (no formatting).
	 */
	public static RuntimeException plainError(String message) {
		return new RuntimeException(message);
	}

	/**
	 * Prints a warning with the formatted message, naming the object it concerns if there is one.
	 */
	public static void warning(Object owner, String pattern, Object[] args) {
		String message = UtilitiesError.formatSafe(pattern, args);
		System.err.println(owner != null ? owner + ": " + message : message);
	}
}
