package com.miremex.internal.application.licenseserver;

/**
 * The licence leased from the team licence server, under the name some callers use for
 * {@link LicenseManager}.
 */
public interface LicenseServerConnection {

	static LicenseServerConnection getInstance() {
		return LicenseManager.getInstance();
	}

	License getLicense();
}
