package com.miremex.engine.internal.network;

import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

/**
 * Access to the registered network activity monitors ({@link NetworkActivityMonitorService}) for
 * the engine's internal downloads.
 */
public final class NetworkActivityMonitorProvider {

    private static final NetworkActivityMonitorProvider INSTANCE = new NetworkActivityMonitorProvider();

    public static NetworkActivityMonitorProvider get() {
        return INSTANCE;
    }

    /**
     * Tells the monitors a connection starts; closing the handler tells them it ended.
     */
    public NetworkConnectionHandler createNetworkConnectionStatusMonitor() {
        return NetworkActivityMonitorService.createNetworkConnectionStatusMonitor();
    }

    private NetworkActivityMonitorProvider() {
    }
}
