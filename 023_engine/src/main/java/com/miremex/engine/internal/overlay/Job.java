/*
 * A unit of work that reports through a ProgressConsumer and can supply a fallback result, which
 * is null by default.
 */
package com.miremex.engine.internal.overlay;

import com.miremex.engine.presentation.ProgressConsumer;

public abstract class Job<RESULT_VALUE_TYPE> {
    public abstract RESULT_VALUE_TYPE execute(ProgressConsumer progress)
        throws Throwable;

    public RESULT_VALUE_TYPE getFallbackResult() {
        return null;
    }
}
