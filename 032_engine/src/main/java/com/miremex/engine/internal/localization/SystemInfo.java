package com.miremex.engine.internal.localization;

import java.util.Locale;

/**
 * The description of the system the engine runs on (language, Java version, OS family and
 * architecture), printed by LaunchConfiguration's standalone entry point.
 */
public final class SystemInfo {

    private static final SystemInfo INSTANCE = new SystemInfo();

    private SystemInfo() {
    }

    public static SystemInfo get() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "language=" + Locale.getDefault().getLanguage()
                + ", java=" + System.getProperty("java.version")
                + ", platform=" + System.getProperty("os.name")
                + ", architecture=" + System.getProperty("os.arch");
    }
}
