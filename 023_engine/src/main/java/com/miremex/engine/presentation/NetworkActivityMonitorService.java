/*
 * Keeps a process-wide list of network activity monitors. For each connection it asks every
 * registered monitor for one handler and returns a composite handler that closes them all.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@MireMexInternalAPI
public class NetworkActivityMonitorService {
    /**
     * Each add, remove and toArray call on the synchronized list is atomic; registering one
     * monitor twice adds it twice, and unregister drops one occurrence.
     */
    private static List<NetworkActivityMonitor> monitors = Collections.synchronizedList(new ArrayList<>());

    public static void register(NetworkActivityMonitor monitor)
    {
        monitors.add(monitor);
    }

    public static void unregister(NetworkActivityMonitor monitor)
    {
        monitors.remove(monitor);
    }

    private static final NetworkConnectionHandler emptyHandler = new NetworkConnectionHandler() {
        @Override
        public void close() {
            // no-op
        }
    };

    // works on a snapshot of the registered monitors; the returned handler closes all created handlers
    public static NetworkConnectionHandler createNetworkConnectionStatusMonitor()
    {
        // With no monitors, the shared no-op handler is returned and nothing is allocated.
        if(monitors.isEmpty())
            return emptyHandler;
        // Copying under the list's lock means register or unregister calls during the loop neither
        // break iteration nor change which monitors are asked.
        var monitors_ = monitors.toArray(new NetworkActivityMonitor[]{});
        var handlers = new ArrayList<NetworkConnectionHandler>(monitors_.length);
        for (var m : monitors_)
        {
            var handler = m.createNetworkConnectionStatusHandler();
            handlers.add(handler);
        }
        return new NetworkConnectionHandler() {
            @Override
            public void close() {
                // Closes the handlers in the order they were created, including any created by a
                // monitor that has since been unregistered.
                for (var m : handlers)
                {
                    m.close();
                }
            }
        };
    }
}
