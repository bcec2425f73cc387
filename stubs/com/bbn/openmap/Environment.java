// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap;

import java.applet.Applet;
import java.util.Properties;

/**
 * Process-wide settings: a copy of the system properties, and the applet the program runs in, if any.
 */
@SuppressWarnings("removal")
public final class Environment {
    private static Applet applet;
    private static Properties properties;

    private Environment() {
    }

    public static synchronized void init() {
        applet = null;
        properties = new Properties();
        properties.putAll(System.getProperties());
    }

    public static synchronized void init(Applet a) {
        init();
        applet = a;
    }

    public static synchronized Applet getApplet() {
        return applet;
    }

    public static synchronized Properties getProperties() {
        return properties;
    }
}
