package com.miremex.ui;

import com.xj.miremex.lm.LicenseContent;

/**
 * The name {@link LicenseManager} has in the save action's copy of the licence read: its members
 * hand on to LicenseManager's.
 */
public final class LicenseStore {

	public static final byte[] CHANNEL_KEY = LicenseManager.DONGLE_KEY;

	private static final LicenseStore instance = new LicenseStore();

	private LicenseStore() {
	}

	public static LicenseStore getInstance() {
		return instance;
	}

	public LicenseContent getLicenseContent() {
		return LicenseManager.getInstance().readLicenseContent();
	}

	/** Forgets the licence read; it is read anew. */
	public void clear() {
		LicenseManager.resetLicenseState();
	}
}
