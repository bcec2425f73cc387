package com.miremex.ui;

/**
 * How the licence is obtained: the licence type of {@link LicenseSettings}.
 */
public final class LicenseMode {

	private LicenseMode() {
	}

	public static int getMode() {
		return LicenseSettings.getLicenseType();
	}
}
