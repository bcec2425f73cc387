package com.miremex.ui;

import com.xj.miremex.lm.LicenseContent;

/**
 * The name {@link LicenseManager} has where the licence server's LicenseManager is imported too:
 * its members hand on to LicenseManager's.
 */
public final class LocalLicenseManager {

	public static final byte[] licenseKey = LicenseManager.DONGLE_KEY;

	private static final LocalLicenseManager instance = new LocalLicenseManager();

	private LocalLicenseManager() {
	}

	public static LocalLicenseManager getInstance() {
		return instance;
	}

	public LicenseContent loadContent() {
		return LicenseManager.getInstance().loadContent();
	}
}
