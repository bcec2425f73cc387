package com.miremex.engine.internal;

import com.miremex.engine.internal.y.ef;

/**
 * Held while System.out and System.err are swapped: the guard 040's console buffer takes as
 * {@code ef}, so swaps by either never interleave.
 */
public final class SystemStreamsGuard {

    private SystemStreamsGuard() {
    }

    public static void enter() {
        ef.f();
    }

    public static void exit() {
        ef.j();
    }
}
