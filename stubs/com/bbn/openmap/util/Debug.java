// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Debug output switched on per token; the tokens come from the system property
 * "openmap.debug" (comma separated).
 */
public final class Debug {
    private static final Set<String> tokens = new HashSet<>();

    static {
        String p = System.getProperty("openmap.debug");
        if (p != null) {
            for (String t : p.split(",")) {
                if (!t.trim().isEmpty()) tokens.add(t.trim());
            }
        }
    }

    private Debug() {
    }

    public static boolean debugging(String token) {
        return tokens.contains(token);
    }

    public static void output(String message) {
        System.out.println(message);
    }

    public static void error(String message) {
        System.err.println(message);
    }

    public static void message(String token, String message) {
        if (debugging(token)) output(message);
    }
}
