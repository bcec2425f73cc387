package com.miremex.engine.internal;

/**
 * Synchronisation of a running simulation with an outside source in real time, switched on and
 * off from the presentation's toolbar; the simulation experiment supplies it.
 */
public interface RealTimeController {

    void start();

    void stop();

    boolean isRunning();

    /** Brings the synchronisation up to date after the presentation is refreshed. */
    void update();
}
