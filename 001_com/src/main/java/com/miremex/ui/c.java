package com.miremex.ui;

/**
 * Hands an edition plug-in's product code to the licence manager when the plug-in starts
 * (Personal and University editions).
 */
public final class c {

	private c() {
	}

	public static void n(int productCode) {
		LicenseManager.initialize(productCode);
	}

	public static void d(int productCode) {
		LicenseManager.initialize(productCode);
	}
}
