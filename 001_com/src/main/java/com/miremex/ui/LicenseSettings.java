/*
 * Keeps the license type and license file as process-wide static state, loads them from the
 * preference store with a fallback to older-version stores, and writes them back. Call
 * loadSettings before reading; getLicenseFile works only for file types. setLicenseType clears the
 * file for non-file types. saveSettings persists the type and path under "MireMex.KT" and
 * "MireMex.KF".
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class LicenseSettings {

	/**
	 * Int codes stored under "MireMex.KT"; setLicenseType accepts only these five values.
	 */
	public final static int TYPE_UNSET        = 0;
	public final static int TYPE_LOCAL_FILE   = 1;
	public final static int TYPE_SERVER       = 2;
	public final static int TYPE_TRIAL        = 3;
	public final static int TYPE_NETWORK_FILE = 4;

	public final static File NO_FILE = null;

	/**
	 * Null means no file; only the local and network file types keep a non-null value through
	 * setLicenseType.
	 */
	private static File licenseFile = NO_FILE;
	private static int licenseType = LicenseSettings.TYPE_UNSET;

	private LicenseSettings() {
	}

	public static File getLicenseFile() {
		// Local or network file types only; any other type throws IllegalStateException.
		if(licenseType != TYPE_LOCAL_FILE && licenseType != TYPE_NETWORK_FILE) {
			throw new IllegalStateException(new LongArrayString(new long[]{8652300176895494596L, 7237562842472392269L,
					-925971130531723434L, -7142446171270212355L}).toString());
		}

		return licenseFile;
	}

	public static void setLicenseFile(File file) {
		licenseFile = file;
	}

	public static void setLicenseType(int type) {
		if (type != TYPE_LOCAL_FILE && type != TYPE_SERVER && type != TYPE_TRIAL && type != TYPE_NETWORK_FILE && type != TYPE_UNSET)
			throw new IllegalArgumentException(new LongArrayString(new long[]{8505980680249070875L, -8907375618938527511L,
					-6389484029821290168L}).toString());
		licenseType = type;
		// Server, trial and unset clear the file, so saveSettings then skips "MireMex.KF". File
		// types keep whatever setLicenseFile stored.
		if(type == TYPE_SERVER || type == TYPE_UNSET || type == TYPE_TRIAL) {
			licenseFile = NO_FILE;
		}
	}

	public static int getLicenseType() {
		return licenseType;
	}

	/** The name other copies of the licence read give {@link #getLicenseType()}. */
	public static int getProtectionType() {
		return getLicenseType();
	}

	public final static void loadSettings() {

		// Resetting first means a path that returns early still starts from unset state.
		licenseFile = NO_FILE;
		licenseType = TYPE_UNSET;

		IPreferenceStore newPrefStore = MireMexPreferences.getPreferenceStore();
		IPreferenceStore prefStore = newPrefStore;
		IPreferenceStore licStore = newPrefStore;

		// IPreferenceStore.getInt returns 0 for a missing key, which is TYPE_UNSET, and that
		// starts the search of older stores.
		licenseType = newPrefStore.getInt("MireMex.KT");

		if (licenseType == TYPE_UNSET) {
			prefStore = null;
			licStore = null;
			// Maps each old preference-store path to its license-store path. The first pair where
			// both files load wins and supplies the type, even if that type is unset. Pairs
			// failing with IOException are skipped.
			final Map<String, String> stores = MireMexPreferences.getOldPreferenceStorePaths(LicenseManager.getCurrentVersion());
			for (String licPath : stores.keySet()) {
				PreferenceStore oldPrefStore = new PreferenceStore(licPath);
				PreferenceStore oldLicStore = new PreferenceStore(stores.get(licPath));
				try {
					oldPrefStore.load();
					oldLicStore.load();
					licenseType = oldPrefStore.getInt("MireMex.KT");
					licStore = oldLicStore;
					prefStore = oldPrefStore;
					break;
				} catch (IOException e) {
					// unreadable store, try the next one
				}
			}
		}

		switch (licenseType) {
		case TYPE_LOCAL_FILE:
		case TYPE_NETWORK_FILE:
			// Server address and port are copied from the chosen store into the current store, so
			// migrated values persist there.
			if (licStore.contains("LicenseServer"))
				newPrefStore.setValue("LicenseServer", licStore.getString("LicenseServer"));
			if (licStore.contains("LicenseServerPort"))
				newPrefStore.setValue("LicenseServerPort", licStore.getString("LicenseServerPort"));
			// The path comes from prefStore, which can be an old store rather than the current
			// one.
			String filePath = prefStore.getString("MireMex.KF");
			licenseFile = new File(filePath);
			return;
		case TYPE_SERVER:
		case TYPE_TRIAL:
			if (licStore.contains("LicenseServer"))
				newPrefStore.setValue("LicenseServer", licStore.getString("LicenseServer"));
			if (licStore.contains("LicenseServerPort"))
				newPrefStore.setValue("LicenseServerPort", licStore.getString("LicenseServerPort"));
			return;
		case TYPE_UNSET:
			// Still unset after the search, so the current store is read again.
			loadFromPreferences();
			return;
		default:
			throw new IllegalArgumentException(new LongArrayString(new long[]{-4355407024035422821L, -3557845514048847507L,
					3876178745746864333L, -4130966873101369564L, 7502250991555108848L, 6724103047449182401L,
					5898151486760205035L}).toString());
		}
	}

	/**
	 * Rereads the type from the current store and sets the file only for TYPE_LOCAL_FILE.
	 */
	private final static void loadFromPreferences() {
		IPreferenceStore pStore = MireMexPreferences.getPreferenceStore();
		licenseType = pStore.getInt("MireMex.KT");
		if (licenseType == TYPE_LOCAL_FILE) {
			String filePath = pStore.getString("MireMex.KF");
			licenseFile = new File(filePath);
		}
	}

	public final static void saveSettings() {
		IPreferenceStore pStore = MireMexPreferences.getPreferenceStore();
		pStore.setValue("MireMex.KT", licenseType);
		if (licenseFile != null) {
			// Writes the path for file types and an empty string for any other type while a file
			// is still set.
			String path = (licenseType == TYPE_LOCAL_FILE || licenseType == TYPE_NETWORK_FILE) ? licenseFile.getPath() : "";
			pStore.setValue("MireMex.KF", path);
		}
		// Every type except TYPE_NETWORK_FILE resets "MireMex.SUT" to its default.
		if (licenseType != TYPE_NETWORK_FILE) {
			pStore.setToDefault("MireMex.SUT");
		}
	}

}
