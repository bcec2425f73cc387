package com.miremex.engine.internal.progress;

/**
 * A task whose code reports its progress through a {@link ProgressListener}.
 *
 * @param <RESULT_VALUE_TYPE> result object type, as returned by {@link #execute(ProgressListener)}
 */
public abstract class Task<RESULT_VALUE_TYPE> {

    /**
     * The code of the task.
     *
     * @param progressListener receives progress updates of the task
     * @throws Throwable any exception thrown by the code
     */
    public abstract RESULT_VALUE_TYPE execute(ProgressListener progressListener) throws Throwable;

    /**
     * Returns null here; subclasses may override it to expose a result apart from the return value
     * of execute.
     */
    public RESULT_VALUE_TYPE getResult() {
        return null;
    }
}
