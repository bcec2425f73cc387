package com.miremex.internal.application.licenseserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.Test;

import com.miremex.preferences.MireMexPreferences;

class LicenseServerSettingsTest {

	@Test
	void readsTheServerKeptInThePreferenceStore() {
		// LicenseSettings copies the server settings into the store as strings; the port is read back as an int
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		store.setValue("LicenseServer", "licenses.example.org");
		store.setValue("LicenseServerPort", "8443");
		MireMexPreferences.save();

		assertEquals("licenses.example.org", LicenseServerSettings.getLicenseServerHost());
		assertEquals(LicenseServerSettings.DEFAULT_PORT, LicenseServerSettings.getLicenseServerPort());
	}
}
