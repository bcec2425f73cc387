package com.miremex.engine.internal;

/**
 * The run-time errors the draw modes, the database log and the presentation's error thread raise:
 * each method returns the exception for its caller to throw.
 */
public final class SphericalUtils {

	private SphericalUtils() {
	}

	public static RuntimeException error(String message) {
		return new RuntimeException(message);
	}

	public static RuntimeException errorWithCause(Throwable cause, String message) {
		return new RuntimeException(message, cause);
	}

	public static RuntimeException formattedError(String format, Object... args) {
		return new RuntimeException(String.format(format, args));
	}

	public static RuntimeException createException(String format, Object[] args) {
		return formattedError(format, args);
	}

	/**
	 * The exception itself if it is unchecked, else an unchecked one caused by it.
	 */
	public static RuntimeException wrapException(Throwable t) {
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

	public static RuntimeException rethrow(RuntimeException e) {
		return e;
	}

	/**
	 * The class the agent's log entries are kept under: its own class.
	 */
	public static Class<?> agentClass(Object agent) {
		return agent.getClass();
	}
}
