package com.miremex.ui;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;

/**
 * Verifies signed licence data with the public key of the certificate its key store source names.
 */
abstract class SignatureVerifier {

	private final KeyStoreSource source;

	SignatureVerifier(KeyStoreSource source) {
		this.source = source;
	}

	/** The signature algorithm, a new instance for each verification. */
	protected abstract Signature createSignature();

	/** Whether the signature is the certificate's signature of the data. */
	boolean verify(byte[] data, byte[] signature) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = source.openStream()) {
			keyStore.load(in, source.storePassword().toCharArray());
		}
		Certificate certificate = keyStore.getCertificate(source.alias());
		if (certificate == null) {
			throw new GeneralSecurityException("no certificate " + source.alias());
		}
		Signature verifier = createSignature();
		verifier.initVerify(certificate.getPublicKey());
		verifier.update(data);
		return verifier.verify(signature);
	}
}
