package com.miremex.engine.internal.localization;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.ErrorReporter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the experiment host: errors wrapped for rethrow and shown as text, the debug mode,
 * file names, snapshot files.
 */
public final class InternalUtils {

	private InternalUtils() {
	}

	/**
	 * The throwable as a runtime exception with the message; a runtime exception without a message
	 * of its own is returned as it is.
	 */
	public static RuntimeException wrap(Throwable th, String message) {
		if (th instanceof RuntimeException && message == null) {
			return (RuntimeException) th;
		}
		return new RuntimeException(message, th);
	}

	public static RuntimeException wrapFormatted(Throwable th, String pattern, Object[] args) {
		return wrap(th, String.format(pattern, args));
	}

	/**
	 * The text shown for an error: its message, or its class name when it has none; the cause's text
	 * when it only wraps one.
	 */
	public static String getErrorText(Throwable th) {
		while (th.getMessage() == null && th.getCause() != null) {
			th = th.getCause();
		}
		return th.getMessage() != null ? th.getMessage() : th.getClass().getName();
	}

	public static boolean isDebug() {
		return EngineUtils.isDebugMode();
	}

	public static void reportError(Throwable th) {
		ErrorReporter.report(th);
	}

	/**
	 * The name with the characters file systems refuse replaced by '_'.
	 */
	public static String toFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/**
	 * The snapshot file the host was asked to load.
	 */
	public static InputStream openSnapshotStream(Object host, String file) throws IOException {
		return new FileInputStream(file);
	}
}
