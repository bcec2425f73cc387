package com.miremex.engine.internal;

import java.io.PrintStream;

/**
 * Messages of the engine's servers to the console of the running model.
 */
public final class ConsoleLog {

    /**
     * Writes the message as one line to the given stream (System.out or System.err).
     */
    public static void print(PrintStream stream, String message) {
        stream.println(message);
    }

    private ConsoleLog() {
    }
}
