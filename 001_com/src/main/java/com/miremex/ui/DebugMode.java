package com.miremex.ui;

/**
 * Whether models are run in debug mode: only when the licence allows debugging.
 */
public final class DebugMode {

	private DebugMode() {
	}

	public static boolean isDebugEnabled() {
		return LicenseManager.isDebugAvailable();
	}
}
