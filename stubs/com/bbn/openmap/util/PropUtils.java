// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.util;

import java.util.Properties;

/** Typed reads of string properties, falling back to a default when missing or malformed. */
public final class PropUtils {
    private PropUtils() {
    }

    public static float floatFromProperties(Properties props, String key, float def) {
        String v = props.getProperty(key);
        try {
            return v == null ? def : Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int intFromProperties(Properties props, String key, int def) {
        String v = props.getProperty(key);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
