package com.miremex.engine.internal.y;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards the replacement of System.out and System.err: f() enters, j() leaves. Code that swaps
 * both streams holds it, so two swaps never interleave.
 */
public final class ef {

    private static final ReentrantLock LOCK = new ReentrantLock();

    private ef() {
    }

    public static void f() {
        LOCK.lock();
    }

    public static void j() {
        LOCK.unlock();
    }
}
