package com.miremex.ui;

import com.xj.miremex.lm.LicenseContent;

/**
 * The name {@link LicenseManager} has in the open-library action's copy of the licence read: its
 * members hand on to LicenseManager's.
 */
public final class LicenseLoader {

	public static final byte[] dongleKey = LicenseManager.DONGLE_KEY;

	private static final LicenseLoader instance = new LicenseLoader();

	private LicenseLoader() {
	}

	public static LicenseLoader getInstance() {
		return instance;
	}

	public LicenseContent loadLicenseContent() {
		return LicenseManager.getInstance().readLicenseContent();
	}
}
