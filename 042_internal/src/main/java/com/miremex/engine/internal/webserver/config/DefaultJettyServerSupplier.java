package com.miremex.engine.internal.webserver.config;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ThreadPool;

import spark.embeddedserver.jetty.JettyServerFactory;

/**
 * Creates the Jetty server of a Spark service: on a queued thread pool sized as Spark asks
 * (Jetty's defaults where Spark gives 0), or on the pool given.
 */
public class DefaultJettyServerSupplier implements JettyServerFactory {

    @Override
    public Server create(int maxThreads, int minThreads, int threadTimeoutMillis) {
        if (maxThreads > 0) {
            int min = minThreads > 0 ? minThreads : 8;
            int idleTimeout = threadTimeoutMillis > 0 ? threadTimeoutMillis : 60000;
            return new Server(new QueuedThreadPool(maxThreads, min, idleTimeout));
        }
        return new Server();
    }

    @Override
    public Server create(ThreadPool threadPool) {
        return threadPool != null ? new Server(threadPool) : new Server();
    }
}
