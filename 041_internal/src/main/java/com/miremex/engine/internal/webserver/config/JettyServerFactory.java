/*
 * Builds the embedded Jetty server that Spark runs on, with each request passing through a QoS
 * filter before Spark's route matching. create wraps the routes in a MatcherFilter and places both
 * filters inside a custom SessionHandler. The handler runs the QoS filter, lets its chain call the
 * matcher, and marks the Jetty request handled or not.
 */
package com.miremex.engine.internal.webserver.config;

import java.io.IOException;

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

    @Override
    public EmbeddedServer create(Routes routes, StaticFilesConfiguration staticFilesConfiguration, ExceptionMapper exceptionMapper, boolean hasMultipleHandler) {
        // The matcher is the last link, so it gets a null chain; nothing is called after it.
        MatcherFilter matcherFilter = new MatcherFilter(routes, staticFilesConfiguration, exceptionMapper, false, hasMultipleHandler);
        return new EmbeddedJettyServer(new JettyServerProvider(), createSessionHandler(createQosFilter(), matcherFilter));
    }

    private SessionHandler createSessionHandler(final QoSFilter qosFilter, final MatcherFilter matcherFilter) {
        return new SessionHandler() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void doHandle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
                    throws IOException, ServletException {

                HttpRequestWrapper wrapper = new HttpRequestWrapper(request);

                // The QoS filter decides when the lambda chain runs, so route matching happens
                // only once the filter lets the request through.
                qosFilter.doFilter(request, response, (req, res) -> matcherFilter.doFilter(req, res, null));

                // A request left unconsumed stays unhandled, so Jetty may offer it to other
                // handlers.
                if (wrapper.notConsumed()) {
                    baseRequest.setHandled(false);
                } else {
                    baseRequest.setHandled(true);
                }
            }
        };
    }

    private QoSFilter createQosFilter() {
        // init must run before the first doFilter, because that is when the filter reads its
        // settings from the config.
        QoSFilter qoSFilter = new RequestQoSFilter();
        qoSFilter.init(new StubFilterConfig());
        return qoSFilter;
    }
}
