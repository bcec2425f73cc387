package com.miremex.engine.internal;

import com.miremex.engine.UtilitiesCommon;
import com.miremex.engine.UtilitiesError;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Calendar;

/**
 * Error, logging and small shared helpers of engine code that has no engine at hand.
 */
public final class ErrorLogger {

	private ErrorLogger() {
	}

	/**
	 * Returns a runtime exception with the message, to be thrown by the caller.
	 */
	public static RuntimeException createError(String message) {
		return new RuntimeException(message);
	}

	/**
	 * Returns a runtime exception with the formatted message, to be thrown by the caller.
	 */
	public static RuntimeException formatError(String pattern, Object... args) {
		return new RuntimeException(UtilitiesError.formatSafe(pattern, args));
	}

	/**
	 * Throws a runtime exception with the message (declared to return it, so callers can also
	 * write <code>throw error(...)</code>).
	 */
	public static RuntimeException error(String message) {
		throw createError(message);
	}

	/**
	 * Throws a runtime exception with the formatted message (declared to return it, so callers can
	 * also write <code>throw errorFormatted(...)</code>).
	 */
	public static RuntimeException errorFormatted(String pattern, Object... args) {
		throw formatError(pattern, args);
	}

	/**
	 * Returns the error as a runtime exception to rethrow: runtime exceptions as they are, errors
	 * thrown here, checked exceptions wrapped.
	 */
	public static RuntimeException unwrap(Throwable error) {
		if (error instanceof Error e) {
			throw e;
		}
		return UtilitiesError.getRuntimeException(error);
	}

	/**
	 * Reports a failure the caller recovers from, as one line on the error stream, and returns it.
	 */
	public static <T extends Throwable> T report(T t) {
		System.err.println(t);
		return t;
	}

	/**
	 * Logs a failure with its stack trace on the error stream.
	 */
	public static void logError(Throwable t) {
		t.printStackTrace();
	}

	/**
	 * Handles a failure caught in a worker: a ThreadDeath goes on, anything else is logged.
	 */
	public static void handle(Throwable t) {
		UtilitiesError.processThreadDeath(t);
		logError(t);
	}

	/**
	 * Number of threads worth running in parallel: the processors available to the JVM.
	 */
	public static int getThreadCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Sets the time of day of the calendar to midnight.
	 */
	public static void clearTimeOfDay(Calendar c) {
		UtilitiesCommon.dropTime(c);
	}

	/**
	 * The angle (radians) brought into [-PI, PI).
	 */
	public static double normalizeAngle(double angle) {
		return normalizeAnglePositive(angle + Math.PI) - Math.PI;
	}

	/**
	 * The angle (radians) brought into [0, 2 PI).
	 */
	public static double normalizeAnglePositive(double angle) {
		double a = angle % (2 * Math.PI);
		return a < 0 ? a + 2 * Math.PI : a;
	}

	/**
	 * A new ARGB image of the given size, filled white if asked (else transparent).
	 */
	public static BufferedImage createImage(int width, int height, boolean white) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		if (white) {
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.dispose();
		}
		return image;
	}
}
