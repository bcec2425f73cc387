package com.miremex.internal.util;

/**
 * Platform checks of the embedded browser pages: the platform, and whether a page is shown in the Chromium browser
 * (JCEF) rather than the platform's own browser that SWT wraps.
 */
public final class PlatformUtils {

	private PlatformUtils() {
	}

	public static boolean isMac() {
		return PlatformInfo.isMac();
	}

	/** Whether the user chose the Chromium browser: no setting of this build chooses it. */
	public static boolean isCefPreferred() {
		return false;
	}

	/** Whether the platform has no browser of its own that SWT can wrap: none of the platforms this build runs on. */
	public static boolean isCefRequired() {
		return false;
	}
}
