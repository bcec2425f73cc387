package com.miremex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Message digests of texts and files, as lower-case hexadecimal strings.
 */
public final class DigestUtils {

	private DigestUtils() {
	}

	/** The digest of the file's content with the given algorithm (e.g. "MD5", "SHA-1"). */
	public static String getDigest(String filePath, String algorithm) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		try (InputStream in = Files.newInputStream(Path.of(filePath))) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
		}
		return HexFormat.of().formatHex(digest.digest());
	}

	/** The SHA-1 digest of the text's UTF-8 bytes. */
	public static String getSha1Hash(String text) throws NoSuchAlgorithmException, IOException {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$
	}

	/** The SHA-256 digest of the file's content. */
	public static String getHashSHA256(Path file) {
		return fileDigest(file, "SHA-256"); //$NON-NLS-1$
	}

	/** The SHA-1 digest of the file's content. */
	public static String getHashSHA1(Path file) {
		return fileDigest(file, "SHA-1"); //$NON-NLS-1$
	}

	private static String fileDigest(Path file, String algorithm) {
		try {
			return getDigest(file.toString(), algorithm);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static MessageDigest messageDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// every Java platform provides SHA-1 and SHA-256
			throw new IllegalStateException(e);
		}
	}
}
