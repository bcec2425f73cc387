package com.miremex.internal.dongle;

import java.security.PublicKey;

import com.miremex.ui.PublicKeyProvider;

/**
 * The public key that signs the dongle's replies: the licence key of {@link PublicKeyProvider}.
 */
public final class Key {

	private Key() {
	}

	public static PublicKey getPublicKey() {
		return PublicKeyProvider.getPublicKey();
	}
}
