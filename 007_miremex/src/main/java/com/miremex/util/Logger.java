package com.miremex.util;

import java.util.Arrays;
import java.util.IllegalFormatException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;

/**
 * Short-hand logging with {@link String#format} patterns; entries go through {@link ErrorHandlingUtils}.
 */
public final class Logger {

	private Logger() {
	}

	public static void log(Throwable t) {
		ErrorHandlingUtils.log(t);
	}

	public static void log(Throwable t, String format, Object... args) {
		ErrorHandlingUtils.log(formatSafe(format, args), t);
	}

	public static void info(String format, Object... args) {
		ErrorHandlingUtils.log((Plugin) null, IStatus.INFO, formatSafe(format, args));
	}

	public static void info(String message, Throwable t) {
		ErrorHandlingUtils.log((Plugin) null, new org.eclipse.core.runtime.Status(IStatus.INFO, "com.miremex", message, t)); //$NON-NLS-1$
	}

	public static void warning(String format, Object... args) {
		ErrorHandlingUtils.warning(formatSafe(format, args));
	}

	public static void error(String format, Object... args) {
		ErrorHandlingUtils.error(formatSafe(format, args));
	}

	/**
	 * Formats like {@link String#format}; a pattern that doesn't fit its arguments gives the pattern
	 * followed by the arguments instead of an exception. Without arguments the text is kept as it is.
	 */
	public static String formatSafe(String format, Object... args) {
		if (args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			return format + " " + Arrays.toString(args); //$NON-NLS-1$
		}
	}
}
