package com.miremex.engine.internal;

import java.io.PrintStream;

/**
 * Messages of the engine's servers to the model console (standard output or error stream).
 */
public final class ConsoleLog {

	private ConsoleLog() {
	}

	/**
	 * Prints the message on its own line of the given stream.
	 */
	public static void print(PrintStream stream, String message) {
		stream.println(message);
	}

	/**
	 * Same as {@link #print(PrintStream, String)}.
	 */
	public static void log(PrintStream stream, String message) {
		print(stream, message);
	}
}
