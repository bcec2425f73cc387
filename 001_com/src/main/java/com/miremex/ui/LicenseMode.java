package com.miremex.ui;

/**
 * How the licence is obtained (the licence type of {@link LicenseSettings}): 1 and 4 a key file,
 * 2 a dongle, 3 the team licence server.
 */
public final class LicenseMode {

	private LicenseMode() {
	}

	public static int getMode() {
		return LicenseSettings.getLicenseType();
	}
}
