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

	byte[] getKey() {
		return key;
	}
}
