package com.miremex.ui;

import com.miremex.objectmodel.support.LimitationException;

/**
 * The state of the current licence as the headless applications read it.
 */
public final class LicenseInfo {

	private LicenseInfo() {
	}

	/**
	 * Whether a valid, unexpired licence is installed.
	 */
	public static boolean isActive() {
		try {
			LicenseManager.checkLicense();
			return true;
		} catch (LimitationException e) {
			return false;
		}
	}

	/** The licence's modification flags. */
	public static long getOptions() {
		return LicenseManager.getProductFlags();
	}

	/** The product code of the running edition. */
	public static int getEdition() {
		return LicenseManager.getProductCode();
	}
}
