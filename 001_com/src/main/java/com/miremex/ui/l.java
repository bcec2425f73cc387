package com.miremex.ui;

/**
 * Hands the Professional edition plug-in's product code to the licence manager when the plug-in
 * starts.
 */
public final class l {

	private l() {
	}

	public static void j(int productCode) {
		LicenseManager.initialize(productCode);
	}
}
