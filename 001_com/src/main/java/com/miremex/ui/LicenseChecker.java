package com.miremex.ui;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.prefs.Preferences;

/**
 * Checks licences against the certificate of a key store (see CertificateLoader, which makes
 * them). Its settings are {@link LicenseSettings} of the checker, not the editor's licence type and
 * file of the same name in this package (CertificateLoader imports this one).
 */
class LicenseChecker {

	/** What a checker checks with: its key store, its preference node and the product's name. */
	interface LicenseSettings {

		SettingKey settingKey();

		KeyStoreSource keyStoreSource();

		Preferences preferences();

		String productName();
	}

	protected LicenseSettings settings;

	LicenseChecker(LicenseSettings settings) {
		this.settings = settings;
	}

	public void setSettings(LicenseSettings settings) {
		this.settings = settings;
	}

	/** The verifier of the key store's certificate, with SHA1withDSA signatures. */
	protected SignatureVerifier verifier() {
		return new SignatureVerifier(settings.keyStoreSource()) {
			@Override
			protected Signature createSignature() {
				try {
					return Signature.getInstance("SHA1withDSA");
				} catch (NoSuchAlgorithmException e) {
					throw new AssertionError(e);
				}
			}
		};
	}
}
