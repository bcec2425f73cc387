package com.miremex.engine.internal;

/** How many runs go on at once: one per processor, as {@link ErrorLogger#getThreadCount()} counts. */
public final class Parallelism {

    private Parallelism() {
    }

    public static int getThreadCount() {
        return ErrorLogger.getThreadCount();
    }
}
