/*
 * Supplies the QoS filter's init settings. Only maxPriority returns a value, "3"; every other
 * parameter, the filter name, the context and the name enumeration come back null.
 */
package com.miremex.engine.internal.webserver.config;

import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

public class StubFilterConfig implements FilterConfig {

    @Override
    public String getFilterName() {
        return null;
    }

    @Override
    public ServletContext getServletContext() {
        return null;
    }

    @Override
    public String getInitParameter(String s) {
        if ("maxPriority".equals(s)) {
            return "3";
        }
        return null;
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
        return null;
    }

}
