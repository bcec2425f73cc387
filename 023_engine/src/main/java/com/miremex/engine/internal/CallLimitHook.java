package com.miremex.engine.internal;

import com.miremex.engine.Agent;
import com.miremex.engine.Utilities;

/**
 * Execution hook that counts checked calls and returns a limit message
 * once the number of calls exceeds the allowed maximum.
 */
public class CallLimitHook extends ExecutionHook
{
    public CallLimitHook() {
    }

    /**
     * Every call is counted, including calls past the limit. The first MAX_CALLS calls return
     * null. The message receives 5 * 100.0² = 50000.
     */
    @Override public String checkLimit(Agent agent)
    {
        ++callCount;
        if (callCount <= MAX_CALLS) {
            return null;
        }
        return String.format(UiMessages.callLimitMessage, 5 * (int) Utilities.sqr(100.0));
    }

    /**
     * The count carries over only from another CallLimitHook. Any other hook restarts the count at
     * zero.
     */
    @Override public void copyFrom(ExecutionHook other) {
        if (other instanceof CallLimitHook) {
            callCount = ((CallLimitHook) other).callCount;
        } else {
            callCount = 0;
        }
    }

    @Override public void reset() {
        callCount = 0;
    }

    private int callCount = 0;

    private static final long serialVersionUID = -8319105248678481369L;
    private static final int MAX_CALLS = 50027;
}
