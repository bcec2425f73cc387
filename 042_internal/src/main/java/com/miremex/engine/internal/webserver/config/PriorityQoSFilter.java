package com.miremex.engine.internal.webserver.config;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.servlets.QoSFilter;

/**
 * Lets the user's commands (POST requests) pass before the polling of frames and the loading of
 * resources and tiles when the server is busy.
 */
public class PriorityQoSFilter extends QoSFilter {

    @Override
    protected int getPriority(ServletRequest request) {
        if (request instanceof HttpServletRequest && "POST".equals(((HttpServletRequest) request).getMethod())) {
            return 2;
        }
        return 1;
    }
}
