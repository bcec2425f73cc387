package com.miremex.ui;

/**
 * Start settings of the newer headless applications: the product code they run as (the older ones
 * call {@link LicenseManager#initialize(int)} themselves).
 */
public final class UiSettings {

	private UiSettings() {
	}

	public static void apply(int productCode) {
		LicenseManager.initialize(productCode);
	}
}
