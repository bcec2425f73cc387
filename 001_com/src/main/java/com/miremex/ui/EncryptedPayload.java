package com.miremex.ui;

import com.miremex.internal.dongle.executable.SignMessage;

/**
 * A challenge the dongle signs; the signature is verified with the licence public key.
 */
public class EncryptedPayload extends SignMessage {

	private byte[] key;

	public EncryptedPayload(byte[] message) {
		super(message);
	}

	/** The key that opens the session the challenge is signed in. */
	public void setKey(byte[] key) {
		this.key = key;
	}

	/** The names the other copies of the licence read give {@link #setKey(byte[])}. */
	public void prepare(byte[] key) {
		setKey(key);
	}

	public void setSessionKey(byte[] key) {
		setKey(key);
	}

	/** The dongle holds one licence key (see {@link LicenseManager#DONGLE_KEY}). */
	public void setKeyIndex(int index) {
		setKey(LicenseManager.DONGLE_KEY);
	}

	byte[] getKey() {
		return key;
	}

	public byte[] getResult() {
		return getSignature();
	}

	// the names the other copies of the licence read give getResult
	public byte[] getResponse() {
		return getResult();
	}

	public byte[] getOutput() {
		return getResult();
	}

	public byte[] getEncryptedBytes() {
		return getResult();
	}

	public byte[] getData() {
		return getResult();
	}
}
