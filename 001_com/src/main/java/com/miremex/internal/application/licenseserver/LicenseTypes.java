package com.miremex.internal.application.licenseserver;

/**
 * The licence types the licence server knows, under the name the licence wizard gives
 * {@link LicenseClient#getLicenseType(long)}.
 */
public final class LicenseTypes {

	private LicenseTypes() {
	}

	public static LicenseType getLicenseType(long ltype) {
		return LicenseClient.getLicenseType(ltype);
	}
}
