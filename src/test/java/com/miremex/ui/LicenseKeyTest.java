/*
 * Checks that LicenseManager leaves no licence current when loading or installing fails: a
 * four-byte key file and a missing file both throw ApplicationException, an expired licence fails
 * in getLicenseInfo, and a record with modification 0x8000 is refused by installLicense with
 * LicenseServerException.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

class LicenseKeyTest {

	@Test
	void aKeyFileTheLicenceWizardWroteIsRefusedAndNoLicenceBecomesCurrent(@TempDir File folder) throws Exception {
		File key = new File(folder, "miremex.key");
		Files.write(key.toPath(), new byte[] { 1, 2, 3, 4 });

		assertThrows(ApplicationException.class, () -> LicenseManager.loadLicense(key));
		assertThrows(ApplicationException.class, () -> LicenseManager.loadLicense(new File(folder, "none.key")));
		assertNull(LicenseManager.getCurrentLicense());
		// With no current licence, checkLicense must throw, not pass silently.
		assertThrows(RuntimeException.class, LicenseManager::checkLicense);
	}

	@Test
	void anExpiredLicenceOrOneOfTheLicenceServerIsNotInstalled() {
		LData record = new LData();
		LicenseContent expired = new LicenseContent();
		expired.setExtra(record);
		// One second in the past is already expired.
		expired.setNotAfter(new Date(System.currentTimeMillis() - 1000));
		assertThrows(LDataException.class, () -> LicenseManager.getLicenseInfo(expired));

		LData leased = new LData();
		leased.setModification(0x8000L);
		assertThrows(LicenseServerException.class, () -> LicenseManager.installLicense(leased));
		assertNull(LicenseManager.getCurrentLicense());
	}
}
