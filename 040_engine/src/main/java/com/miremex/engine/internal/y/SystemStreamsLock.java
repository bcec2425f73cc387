package com.miremex.engine.internal.y;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards the replacement of System.out and System.err: lock() enters, unlock() leaves. Code that swaps
 * both streams holds it, so two swaps never interleave.
 */
public final class SystemStreamsLock {

    private static final ReentrantLock LOCK = new ReentrantLock();

    private SystemStreamsLock() {
    }

    public static void lock() {
        LOCK.lock();
    }

    public static void unlock() {
        LOCK.unlock();
    }
}
