package com.miremex.ui;

import java.security.PublicKey;

/**
 * The public key that signs licences, dongle replies and licence-server replies. It belongs to the
 * vendor's licence certificate, which is not part of these sources, so no key is ever given: the
 * call fails, and every signature a caller would verify with it is refused.
 */
public final class PublicKeyProvider {

	private PublicKeyProvider() {
	}

	public static PublicKey getPublicKey() {
		throw new IllegalStateException("No licence certificate: the public key is unavailable"); //$NON-NLS-1$
	}
}
