package com.miremex.engine.internal.localization;

/**
 * The engine's settings: system properties named {@code miremex.<key>}.
 */
public final class Settings {

	private Settings() {
	}

	public static String get(String key, String defaultValue) {
		return System.getProperty("miremex." + key, defaultValue);
	}
}
