package com.miremex.engine.internal.x;

import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesError;

/**
 * Errors of the distributions and table functions, and the line separator of their texts.
 */
public final class RuntimeErrors {

	/**
	 * Line separator of the texts (toString) of distributions.
	 */
	public static final String LINE_SEPARATOR = System.lineSeparator();

	/**
	 * Line separator of the texts (toString) of table functions.
	 */
	public static final String NEWLINE = LINE_SEPARATOR;

	private RuntimeErrors() {
	}

	/**
	 * Returns the error for the owner to report (see {@link Utilities#error(String)}), to be
	 * thrown by the caller; without an owner, a plain runtime exception.
	 */
	public static RuntimeException error(Utilities owner, String message) {
		return owner != null ? owner.error(message) : new RuntimeException(message);
	}

	/**
	 * Returns a runtime exception with the formatted message, to be thrown by the caller.
	 */
	public static RuntimeException formattedError(String pattern, Object[] args) {
		return new RuntimeException(UtilitiesError.formatSafe(pattern, args));
	}

	/**
	 * Returns a runtime exception with the message, to be thrown by the caller.
	 */
	public static RuntimeException wrap(String message) {
		return new RuntimeException(message);
	}

	/**
	 * Returns the exception as a runtime exception, to be thrown by the caller.
	 */
	public static RuntimeException wrap(Exception e) {
		return UtilitiesError.getRuntimeException(e);
	}
}
