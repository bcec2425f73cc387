package com.miremex.engine.internal;

/**
 * Descriptions of engine objects for the messages of their errors, and the errors themselves.
 */
public final class ObjectDescriptions {

    private ObjectDescriptions() {
    }

    /**
     * @return the exception unchanged if it is unchecked, else a runtime exception caused by it
     */
    public static RuntimeException wrapException(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        return new RuntimeException(t.getMessage(), t);
    }

    /**
     * Lets a worker's catch-all go on after a failed task; only a thread's death passes through.
     */
    public static void handleError(Throwable t) {
        EngineUtils.rethrowIfThreadDeath(t);
    }

    /** The type of an object named in an error message ("null" for none). */
    public static String describeType(Object o) {
        return String.valueOf(EngineUtils.classOf(o));
    }

    /** The object itself as an error message shows it, even when its toString fails. */
    public static String describeInstance(Object o) {
        return EngineUtils.safeToString(o);
    }
}
