package com.miremex.engine.internal;

import com.miremex.engine.internal.y.SystemStreamsLock;

/**
 * Held while System.out and System.err are swapped: the guard 040's console buffer takes as
 * {@code SystemStreamsLock}, so swaps by either never interleave.
 */
public final class SystemStreamsGuard {

    private SystemStreamsGuard() {
    }

    public static void enter() {
        SystemStreamsLock.lock();
    }

    public static void exit() {
        SystemStreamsLock.unlock();
    }
}
