package com.miremex.internal.application.licenseserver;

/**
 * The licence leased from the team licence server, under the name the new-class page uses for
 * {@link LicenseManager}.
 */
public interface LicenseServer {

	static LicenseServer getInstance() {
		return LicenseManager.getInstance();
	}

	License getLicense();
}
