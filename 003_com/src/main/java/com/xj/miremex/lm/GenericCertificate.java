package com.xj.miremex.lm;

import com.miremex.internal.lm.xml.GenericCertificateIsLockedException;

/**
 * Signed content: the encoded form of an object with its signature. Once signed or verified the
 * certificate is locked and its content can no longer change.
 */
public class GenericCertificate {

	private String encoded;
	private String signature;
	private String signatureAlgorithm;
	private String signatureEncoding;
	private boolean locked;

	/** Checks that the certificate may still change; called before it is signed or verified. */
	public void processBeforeLock() throws GenericCertificateIsLockedException {
		checkUnlocked();
	}

	/** Locks the certificate once it is signed or verified. */
	public void processLock() {
		locked = true;
	}

	private void checkUnlocked() throws GenericCertificateIsLockedException {
		if (locked) {
			throw new GenericCertificateIsLockedException();
		}
	}

	public String getEncoded() {
		return encoded;
	}

	public void setEncoded(String encoded) throws GenericCertificateIsLockedException {
		checkUnlocked();
		this.encoded = encoded;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) throws GenericCertificateIsLockedException {
		checkUnlocked();
		this.signature = signature;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) throws GenericCertificateIsLockedException {
		checkUnlocked();
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public void setSignatureEncoding(String signatureEncoding) throws GenericCertificateIsLockedException {
		checkUnlocked();
		this.signatureEncoding = signatureEncoding;
	}
}
