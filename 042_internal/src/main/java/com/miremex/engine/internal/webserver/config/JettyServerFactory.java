/*
 * Supplies Spark with embedded Jetty servers whose handler sends each request through a priority
 * QoS filter before Spark's route matcher, and remembers every server it creates so they can be
 * shut down together. create() builds the matcher filter, wraps it with the QoS filter inside a
 * session handler and records the server; stopAllAsync() extinguishes all recorded servers on a
 * new thread and forgets them. create() and stopAll() both lock the factory, so a server is either
 * created before a stop and stopped with the rest, or created after it and kept for the next stop.
 */
package com.miremex.engine.internal.webserver.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlets.QoSFilter;

import spark.ExceptionMapper;
import spark.embeddedserver.EmbeddedServer;
import spark.embeddedserver.EmbeddedServerFactory;
import spark.embeddedserver.jetty.EmbeddedJettyServer;
import spark.embeddedserver.jetty.HttpRequestWrapper;
import spark.http.matching.MatcherFilter;
import spark.route.Routes;
import spark.staticfiles.StaticFilesConfiguration;

public class JettyServerFactory implements EmbeddedServerFactory {

    private final List<EmbeddedServer> servers = new ArrayList<>();

    @Override
    public synchronized EmbeddedServer create(Routes routeMatcher, StaticFilesConfiguration staticFilesConfiguration, ExceptionMapper exceptionMapper, boolean multipleHandlers) {

        // false marks the filter as not running inside an external servlet container;
        // multipleHandlers tells it whether other handlers may follow it.
        MatcherFilter matcherFilter = new MatcherFilter(
                routeMatcher, staticFilesConfiguration, exceptionMapper, false, multipleHandlers);

        EmbeddedServer embeddedServer = new EmbeddedJettyServer(
                new DefaultJettyServerSupplier(),
                createSessionHandler(createQoSFilter(), matcherFilter)
        );

        servers.add(embeddedServer);

        return embeddedServer;
    }

    public void stopAllAsync() {
        // Stops the servers on a fresh thread
        new Thread(this::stopAll).start();
    }

    private synchronized void stopAll() {
        // The list is cleared after extinguishing, so a later stop does not touch these servers
        // again.
        servers.forEach(EmbeddedServer::extinguish);
        servers.clear();
    }

    /**
     * Creates the {@code SessionHandler} that passes each request through the QoS filter to the matcher filter.
     */
    private SessionHandler createSessionHandler(QoSFilter qoSFilter, MatcherFilter matcherFilter) {
        return new SessionHandler() {
            @Override
            public void doHandle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
                var wrappedRequest = new HttpRequestWrapper(request);

                // The QoS filter decides when the request proceeds; its chain callback hands the
                // request to Spark's matcher with a null chain, so nothing runs after the matcher.
                qoSFilter.doFilter(request, response, (req, res) -> {
                    matcherFilter.doFilter(req, res, null);
                });

                // The request counts as handled only if it was consumed by the filter
                if (wrappedRequest.notConsumed()) {
                    baseRequest.setHandled(false);
                } else {
                    baseRequest.setHandled(true);
                }
            }
        };
    }

    private QoSFilter createQoSFilter() {
        // Its init config allows priorities up to 3 and leaves every other QoS setting at the
        // filter's defaults.
        QoSFilter qoSFilter = new PriorityQoSFilter();
        qoSFilter.init(new QoSFilterConfig());
        return qoSFilter;
    }

}
