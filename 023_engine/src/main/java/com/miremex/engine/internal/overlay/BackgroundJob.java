/*
 * Runs compute() on one worker thread created in the constructor and stores the value under the
 * object's monitor. It then posts onFinished to the Swing event thread. A ThreadHolder keeps the
 * worker reference until compute ends or cancel clears it. awaitResult joins for as long as a
 * reference is held, then returns the stored result. start must be called before awaitResult can
 * see the reference cleared by the worker.
 */
package com.miremex.engine.internal.overlay;

import javax.swing.SwingUtilities;

abstract class BackgroundJob<T> {
    private T result;
    private ThreadHolder threadHolder;
    
    public abstract T compute();
    protected synchronized T getResult() {
        return result;
    }
    
    private synchronized void setResult(T result) {
        this.result = result;
    }
    
    
    public void onFinished() {
    }
    
    /**
     * Interrupts the worker if it is still registered, then clears the reference so awaitResult
     * returns at once with whatever result is stored, null if compute has not set one; compute
     * itself stops only if it reacts to the interrupt.
     */
    public void cancel() {
        Thread t = threadHolder.getThread();
        if (t != null) {
            t.interrupt();
        }
        threadHolder.clearThread();
    }
    
    /** Blocks current thread until the task computation finishes. Gives you its result. */
    public T awaitResult() {
        // the thread reference is reloaded after each join
        while (true) {
            Thread t = threadHolder.getThread();
            if (t == null) {
                break;
            }

            try {
                t.join();
            } catch (InterruptedException e) {
                // The waiter's interrupt flag is restored and null is returned instead of the
                // result.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        
        return getResult();
    }
    
    public BackgroundJob() {
        final Runnable onFinishedRunnable = new Runnable() {
            @Override
            public void run() {
                onFinished();
            }
        };
        
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    setResult(compute());
                } finally {
                    // Clearing in finally lets awaitResult return even when compute throws; in
                    // that case setResult is skipped and the result stays null.
                    threadHolder.clearThread();
                }
                
                // Reached only when compute returns normally, because an exception propagates out
                // of run before this line.
                SwingUtilities.invokeLater(onFinishedRunnable);
            }
        };
        
        Thread thread = new Thread(runnable);
        threadHolder = new ThreadHolder(thread);
    }
    
    public void start() {
        Thread t = threadHolder.getThread();
        if (t != null) {
            t.start();
        }
    }

    private static class ThreadHolder {
        private Thread thread;
        
        ThreadHolder(Thread thread) {
            this.thread = thread;
        }
        
        synchronized Thread getThread() {
            return thread;
        }
        
        synchronized void clearThread() {
            thread = null;
        }
    }
}
