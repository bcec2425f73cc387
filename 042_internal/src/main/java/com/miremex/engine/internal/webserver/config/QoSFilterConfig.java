package com.miremex.engine.internal.webserver.config;

import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * A simple {@code FilterConfig} implementation for the {@code QoSFilter}.
 * It has no {@code ServletContext} and only sets the {@code maxPriority} parameter.
 */
public class QoSFilterConfig implements FilterConfig {

    @Override
    public String getFilterName() {
        return null;
    }

    @Override
    public ServletContext getServletContext() {
        return null;
    }

    @Override
    public String getInitParameter(String name) {
        // All other parameters fall back to the QoSFilter defaults
        if ("maxPriority".equals(name)) {
            return Integer.toString(3);
        }

        return null;
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
        return null;
    }
}
