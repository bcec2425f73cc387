package com.miremex.engine.internal;

/**
 * The engine helpers under the name 026 gives them; only the members the built 026 files call.
 */
public final class PresentationUtils {

    /** The package of the rail library, which serves the railway markup's data. */
    public static final String RAIL_LIBRARY_PACKAGE = "com.miremex.libraries.rail";

    private PresentationUtils() {
    }

    /** A catch-all goes on after this; only a thread's death passes through. */
    public static void handleThrowable(Throwable t) {
        EngineUtils.rethrowIfThreadDeath(t);
    }
}
