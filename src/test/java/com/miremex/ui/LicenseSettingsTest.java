/*
 * Saves a licence type and key file, changes the type in memory, then reloads to show that the
 * saved values replace the unsaved ones.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LicenseSettingsTest {

	/**
	 * Saving the unset type keeps a stored local-file setting from carrying into the next test or
	 * run.
	 */
	@AfterEach
	void unset() {
		LicenseSettings.setLicenseType(LicenseSettings.TYPE_UNSET);
		LicenseSettings.saveSettings();
	}

	@Test
	void theChosenLicenceTypeAndKeyFileAreReadBackAtTheNextStart() {
		File key = new File("/tmp/miremex-test/licence.key");
		LicenseSettings.setLicenseType(LicenseSettings.TYPE_LOCAL_FILE);
		LicenseSettings.setLicenseFile(key);
		LicenseSettings.saveSettings();

		// a type without a file forgets the file
		LicenseSettings.setLicenseType(LicenseSettings.TYPE_TRIAL);
		// getLicenseFile throws here instead of returning the file set earlier.
		assertThrows(IllegalStateException.class, LicenseSettings::getLicenseFile);

		// Loading replaces the unsaved trial type with the saved local-file type and its file.
		LicenseSettings.loadSettings();

		assertEquals(LicenseSettings.TYPE_LOCAL_FILE, LicenseMode.getMode());
		assertEquals(key, LicenseSettings.getLicenseFile());
	}
}
