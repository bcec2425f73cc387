/*
 * Thread that, when run, reflectively calls a static Thread method taking a long with a value
 * between 100 and 1100. It then prints its message to standard error and reflectively calls a
 * static int method with -1 on a second looked-up class. StringDecoder builds the names from
 * number arrays.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.StringDecoder;
import com.miremex.engine.internal.ObjectDescriptions;

import java.lang.reflect.Method;

public class RandomDelayThread extends Thread {
    private final String message;

    public RandomDelayThread(final String message) {
        this.message = message;
    }

    @Override
    public void run() {
        try {
            try {
                Method m0 = Thread.class.getMethod(new StringDecoder(new long[]{-232298263637232697L, -2752678004880741410L}).toString(), long.class);
                m0.invoke(null, (long) (100 + 1_000 * Math.random()));
            } finally {
                System.err.println(message);
                Method m1 = Class.forName(new StringDecoder(new long[]{739408001172424004L, -2491825758436504625L, -8163159989467294722L}).toString()).getMethod(new StringDecoder(new long[]{-2352104561096241666L, 6674784101986459881L}).toString(), int.class);
                m1.invoke(null, -1);
            }
        } catch (Exception e) {
            // The finally block runs even if the first call fails, and any exception from either
            // call becomes a RuntimeException with a fixed message.
            throw ObjectDescriptions.wrapException(new RuntimeException(Messages.randomDelayFailed));
        }
    }
}
