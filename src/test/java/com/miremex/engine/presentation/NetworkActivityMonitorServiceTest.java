/*
 * Checks NetworkActivityMonitorService in two cases. With monitors registered, each handler opens
 * one connection on every monitor and closes them all when the handler closes. With none
 * registered, every call returns the same handler. The monitors live in the service's static
 * registry, so each test must remove whatever it adds.
 */
package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class NetworkActivityMonitorServiceTest {

    /** A monitor that counts its open connections and logs the order they are closed in. */
    private static NetworkActivityMonitor countingMonitor(String name, AtomicInteger open, List<String> closed) {
        // The outer lambda is the monitor's open call; the handler it returns is the close action,
        // which lowers the count and logs the name.
        return () -> {
            open.incrementAndGet();
            return () -> {
                open.decrementAndGet();
                closed.add(name);
            };
        };
    }

    @Test
    void aConnectionIsOpenOnEveryRegisteredMonitorUntilClosed() {
        AtomicInteger openA = new AtomicInteger();
        AtomicInteger openB = new AtomicInteger();
        List<String> closed = new ArrayList<>();
        NetworkActivityMonitor a = countingMonitor("a", openA, closed);
        NetworkActivityMonitor b = countingMonitor("b", openB, closed);
        NetworkActivityMonitorService.register(a);
        NetworkActivityMonitorService.register(b);
        try {
            try (NetworkConnectionHandler connection = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
                assertEquals(1, openA.get());
                assertEquals(1, openB.get());
            }
            assertEquals(0, openA.get());
            assertEquals(0, openB.get());
            // Closing goes through the monitors in the order they were registered: a, then b.
            assertEquals(List.of("a", "b"), closed);
        } finally {
            NetworkActivityMonitorService.unregister(a);
            NetworkActivityMonitorService.unregister(b);
        }
    }

    @Test
    void withoutMonitorsEveryConnectionSharesOneHandler() {
        NetworkConnectionHandler first = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor();
        NetworkConnectionHandler second = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor();
        assertSame(first, second);
        first.close();
    }
}
