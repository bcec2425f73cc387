package com.miremex.engine.internal;

import com.miremex.engine.Agent;

import java.io.Serializable;

/**
 * Method execution hook; the default implementation imposes no limits.
 */
public class ExecutionHook implements Serializable
{
    public ExecutionHook() {
    }

    /**
     * null means no limit was reached. A subclass returns a message instead.
     */
    public String checkLimit(Agent agent) {
        return null;
    }

    /** Copy reference data manually maintained by the hook, if any. */
    public void copyFrom(ExecutionHook other) {
        // copy data maintained by the hook, if any; the default is no-op
    }

    /** Reset references manually maintained by the hook, if any. */
    public void reset() {
        // reset references maintained by the hook, if any; the default is no-op
    }

    private static final long serialVersionUID = 5722032448937610499L;
}
