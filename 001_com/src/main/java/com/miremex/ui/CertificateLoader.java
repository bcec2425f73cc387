/*
 * Builds LicenseChecker instances and the key-store sources they read from. A key store comes
 * either from a file inside the UI plugin bundle, at an encoded path, or from a hex string held in
 * a preference. createSettings pairs one source with a fixed setting key, the user preference node
 * and the product name. createSignedChecker adds a lazily built SignatureVerifier for a given
 * algorithm. loadCertificate reads a server certificate from hex, checks it against the root
 * certificate from the bundle and checks its validity period. Failures are rethrown unchecked.
 */
package com.miremex.ui;

import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.LicenseChecker.LicenseSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.prefs.Preferences;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

class CertificateLoader {

	/**
	 * Key-store source whose alias is the given path string but whose stream always opens the same
	 * fixed file in the plugin bundle, so the argument names the entry inside the store, not the
	 * file.
	 */
	private static final KeyStoreSource keyStoreFromFile(final String path) {
		return new KeyStoreSource() {
			
			@Override
			public String alias() {
				return path;
			}

			public String keyPassword() {
				return null;
			}

			@Override
			public String storePassword() {
				return new LongArrayString(new long[]{-7361411027569240991L, -303333302491694532L, -39529785457999895L}).toString();
			}

			@Override
			public InputStream openStream() {
				try {
					Bundle bundle = MireMexUIPlugin.getDefault().getBundle();
					Path certPath = new Path(new LongArrayString(new long[]{295822787458881446L,
							-6466129693689575048L}).toString() + File.separator
							+ new LongArrayString(new long[]{-3568748643870612198L, -1460941276915679855L,
							7368437534487067343L, 3657580798125694305L}).toString());
					// FileLocator.find looks the entry up inside the bundle, and resolve turns its
					// bundle URL into a file-system URL so that it can be opened as a plain File.
					URL fileURL = FileLocator.find(bundle, certPath, null);
					URL resolvedFileURL = FileLocator.resolve(fileURL);
					File certFile = new File(resolvedFileURL.getPath());
					return new FileInputStream(certFile);
				} catch (Throwable e) {
					// Any checked exception from the lookup or the open escapes through rethrow
					// with its own type rather than wrapped.
					throw rethrow(e);
				}
			}
		};
	}
	
	/**
	 * Key store held as a hex string in the "MireMex.ServerPublicStore" preference; the alias is
	 * fixed.
	 */
	private static final KeyStoreSource preferenceKeyStore() {
		return new KeyStoreSource() {
			
			@Override
			public String alias() {
				return LicenseManager.SERVER_CERTIFICATE_ALIAS;
			}

			public String keyPassword() {
				return null;
			}

			@Override
			public String storePassword() {
				return new LongArrayString(new long[]{7983174839417503992L, -5364664456120401513L, 512695533853288935L}).toString();
			}

			@Override
			public InputStream openStream() {
				// The preference is read and hex-decoded on every call, so each stream reflects
				// the preference value at the time it is opened.
				String serverPublicKeyStore = MireMexPreferences.getPreferenceStore().getString("MireMex.ServerPublicStore");
				byte[] bytes = DatatypeConverter.parseHexBinary(serverPublicKeyStore);
				return new ByteArrayInputStream(bytes);
			}
		};
	}
	
	/**
	 * Chooses the key-store source by alias: the server alias reads the store from preferences,
	 * and any other alias reads the bundle file. The checker keeps LicenseChecker's own verifier.
	 */
	static final LicenseChecker createKeyChecker(String alias) {
		KeyStoreSource keyStoreSource = null;
		if (LicenseManager.SERVER_ALIAS.equals(alias)) {
			keyStoreSource = preferenceKeyStore();
		} else {
			keyStoreSource = keyStoreFromFile(alias);
		}
		LicenseSettings settings = createSettings(keyStoreSource, new SettingKey() {
			@Override
			public String name() {
				return new LongArrayString(new long[]{-6573663597164929998L, 4810279154202262367L}).toString();
			}
		});
		return new LicenseChecker(settings);
	}

	/**
	 * Like createKeyChecker, but it always uses the bundle file and overrides verifier() to check
	 * signatures with the named algorithm.
	 */
	static final LicenseChecker createSignedChecker(final String alias, final String algorithm) {
		LicenseSettings settings = createSettings(keyStoreFromFile(alias), new SettingKey() {
			@Override
			public String name() {
				return new LongArrayString(new long[]{-6573663597164929998L, 4810279154202262367L}).toString();
			}
		});
		return new LicenseChecker(settings) {
			
			// Built on the first verifier() call and cleared by setSettings, so the next call
			// rebuilds it from the new key-store source. Both methods are synchronized so that a
			// reset and a rebuild cannot interleave.
			private SignatureVerifier verifier =  null;
			
			@Override
			public synchronized void setSettings(LicenseSettings settings) {
				super.setSettings(settings);
				verifier = null;
			}
	
			@Override
			protected synchronized SignatureVerifier verifier() {
				if (verifier == null) {
					verifier = new SignatureVerifier(settings.keyStoreSource()) {
						@Override
						protected Signature createSignature() {
							try {
								return Signature.getInstance(algorithm);
							} catch (NoSuchAlgorithmException e) {
								// An unknown algorithm name is treated as a programming error, not
								// as a failure the caller is expected to handle.
								throw new AssertionError(e);
							}
						}
					};
				}
				return verifier;
			}
		};
	}

	private static final LicenseSettings createSettings(final KeyStoreSource keyStoreSource, final SettingKey settingKey) {
		return new LicenseSettings() {
			@Override
			public SettingKey settingKey() {
				return settingKey;
			}

			@Override
			public KeyStoreSource keyStoreSource() {
				return keyStoreSource;
			}

			// Every checker shares the user preference node for the MireMexApplication package.
			@Override
			public Preferences preferences() {
				return Preferences.userNodeForPackage(MireMexApplication.class);
			}

			@Override
			public String productName() {
				return "MireMex";
			}
		};
	}

	/**
	 * Loads the certificate from the hex-encoded JKS store passed in, not from the preference,
	 * using the preference source's password and alias. It then checks that certificate against
	 * the root certificate in the bundle store and checks that the current time is within its
	 * validity period.
	 */
	static X509Certificate loadCertificate(String hex) {
		try {
			KeyStoreSource serverSource = preferenceKeyStore();
			byte[] buffer = DatatypeConverter.parseHexBinary(hex);

			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(new ByteArrayInputStream(buffer), serverSource.storePassword().toCharArray());
			// KeyStore.getCertificate returns null for an unknown alias; the verify call below
			// then throws, and rethrow passes that exception on.
			X509Certificate serverCert = (X509Certificate) keyStore.getCertificate(serverSource.alias());

			KeyStoreSource ksSource = keyStoreFromFile(LicenseManager.ROOT_CERTIFICATE_ALIAS);
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(ksSource.openStream(), ksSource.storePassword().toCharArray());
			X509Certificate caCert = (X509Certificate) ks.getCertificate(ksSource.alias());

			// verify throws if the server certificate was not signed by the root key;
			// checkValidity throws if it has expired or is not yet valid.
			serverCert.verify(caCert.getPublicKey());
			serverCert.checkValidity();

			return serverCert;

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Rethrows the given throwable unchanged, without declaring or wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so any Throwable, checked or not, is thrown as is.
		// The RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}

}
