package com.miremex.ui;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts texts kept in the preference store (the cloud session cookies) with AES-GCM under a key
 * bound to the user account (its name and home folder), so a copied preference file doesn't carry a
 * usable session. The result is Base64 of a random 12-byte nonce followed by the cipher text.
 */
public final class Encryptor {

	private static final Encryptor INSTANCE = new Encryptor();
	private static final int NONCE_LENGTH = 12;

	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	private Encryptor() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					(System.getProperty("user.name") + '\n' + System.getProperty("user.home")).getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Encryptor getInstance() {
		return INSTANCE;
	}

	public String encrypt(String text) {
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			random.nextBytes(nonce);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, nonce).doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] result = new byte[NONCE_LENGTH + sealed.length];
			System.arraycopy(nonce, 0, result, 0, NONCE_LENGTH);
			System.arraycopy(sealed, 0, result, NONCE_LENGTH, sealed.length);
			return Base64.getEncoder().encodeToString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @throws IllegalArgumentException if the text is not one this encryptor gave (not Base64, too
	 * short, or failing its authentication tag)
	 */
	public String decrypt(String text) {
		byte[] data = Base64.getDecoder().decode(text);
		if (data.length <= NONCE_LENGTH) {
			throw new IllegalArgumentException("Not an encrypted text");
		}
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			System.arraycopy(data, 0, nonce, 0, NONCE_LENGTH);
			byte[] plain = cipher(Cipher.DECRYPT_MODE, nonce).doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Not an encrypted text", e);
		}
	}

	private Cipher cipher(int mode, byte[] nonce) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, key, new GCMParameterSpec(128, nonce));
		return cipher;
	}
}
