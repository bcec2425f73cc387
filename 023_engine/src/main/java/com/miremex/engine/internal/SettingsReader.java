package com.miremex.engine.internal;

/**
 * The engine's settings under the names the drawing and locale code use: SettingsProvider's
 * lookup (getSetting is inherited) and its key suffix.
 */
public abstract class SettingsReader extends SettingsProvider {

    /** Suffix appended to a setting's key for applet parameters and system properties. */
    public static final String suffix = KEY_SUFFIX;

    public static String readValue(String key, String defaultValue) {
        return getSetting(key, defaultValue);
    }
}
