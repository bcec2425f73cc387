package com.miremex.ui;

/**
 * The features the licence grants, under the name the profile action gives them.
 */
public final class Licensing {

	private Licensing() {
	}

	/** The profiler comes with the licences that debug models (see {@link LicenseManager#isDebugAvailable()}). */
	public static boolean isProfilerAvailable() {
		return LicenseManager.isDebugAvailable();
	}
}
