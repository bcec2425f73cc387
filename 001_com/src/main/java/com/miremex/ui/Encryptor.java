package com.miremex.ui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.miremex.util.ErrorHandlingUtils;

/**
 * Encrypts texts kept in the preference store (the cloud session cookies) with AES-GCM under a random
 * key kept apart from them, in the user's .miremex folder readable by the user alone, so a copied
 * preference file doesn't carry a usable session. The result is Base64 of a random 12-byte nonce
 * followed by the cipher text. Texts sealed by older versions, under a key made of the account's name
 * and home folder, are still read.
 */
public final class Encryptor {

	private static final Encryptor INSTANCE = new Encryptor();
	private static final int NONCE_LENGTH = 12;
	private static final int KEY_LENGTH = 16;

	private final SecretKeySpec key;
	private final SecretKeySpec olderKey;
	private final SecureRandom random = new SecureRandom();

	private Encryptor() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					(System.getProperty("user.name") + '\n' + System.getProperty("user.home")).getBytes(StandardCharsets.UTF_8));
			olderKey = new SecretKeySpec(digest, 0, KEY_LENGTH, "AES");
			key = new SecretKeySpec(readOrCreateKey(), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The key of the user's .miremex folder, written there (for the user alone) on first use; where it
	 * can't be read or written, a key for this run only, so what it seals is dropped in the next run.
	 */
	private byte[] readOrCreateKey() {
		byte[] created = new byte[KEY_LENGTH];
		random.nextBytes(created);
		Path file = Paths.get(System.getProperty("user.home"), ".miremex", "cloud.key"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			if (Files.exists(file) && Files.size(file) == KEY_LENGTH) {
				return Files.readAllBytes(file);
			}
			FileAttribute<?>[] ownerOnly = FileSystems.getDefault().supportedFileAttributeViews().contains("posix") //$NON-NLS-1$
					? new FileAttribute<?>[] { PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")) } //$NON-NLS-1$
					: new FileAttribute<?>[0];
			Files.createDirectories(file.getParent());
			Files.deleteIfExists(file);
			Files.write(Files.createFile(file, ownerOnly), created);
		} catch (IOException e) {
			ErrorHandlingUtils.log(e);
		}
		return created;
	}

	public static Encryptor getInstance() {
		return INSTANCE;
	}

	public String encrypt(String text) {
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			random.nextBytes(nonce);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(text.getBytes(StandardCharsets.UTF_8));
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
			byte[] plain;
			try {
				plain = cipher(Cipher.DECRYPT_MODE, key, nonce).doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
			} catch (AEADBadTagException e) {
				plain = cipher(Cipher.DECRYPT_MODE, olderKey, nonce).doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
			}
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Not an encrypted text", e);
		}
	}

	private Cipher cipher(int mode, SecretKeySpec key, byte[] nonce) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, key, new GCMParameterSpec(128, nonce));
		return cipher;
	}
}
