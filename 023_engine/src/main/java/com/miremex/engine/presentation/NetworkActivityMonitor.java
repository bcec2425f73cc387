package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Interface representing network activity.
 * Implementations are registered in {@link NetworkActivityMonitorService}.
 */
@MireMexInternalAPI
public abstract interface NetworkActivityMonitor {
    /**
     * Creates a handler for a network connection.
     * @return handler that should eventually be closed
     */
    public abstract NetworkConnectionHandler createNetworkConnectionStatusHandler();
}
