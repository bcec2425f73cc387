/*
 * A byte-array Converter whose convert encrypts and reverse decrypts through javax.crypto Cipher.
 * create copies the key bytes, so later changes to the caller's array do not touch the key, and it
 * uses one algorithm name as both key algorithm and transformation. A fresh Cipher is obtained on
 * each call.
 */
package com.miremex.ui;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SymmetricCipher implements Converter<byte[]> {

    public static SymmetricCipher create(byte[] input, String algorithm) {
        byte[] key = Arrays.copyOf(input, input.length);
        SecretKeySpec spec = new SecretKeySpec(key, algorithm);
        return new SymmetricCipher(spec, algorithm);
    }

    private final SecretKeySpec key;

    private final String transformation;

    private SymmetricCipher(SecretKeySpec key, String transformation) {
        this.key = key;
        this.transformation = transformation;
    }

    public byte[] encrypt(byte[] data) {
        try {
            // A new instance per call, so no cipher state is shared between calls.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw sneakyThrow(e);
        }
    }

    public byte[] decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public byte[] reverse(byte[] converted) {
        return decrypt((byte[]) converted);
    }

    @Override
    public byte[] convert(byte[] passing) {
        return encrypt((byte[]) passing);
    }

    /**
     * Rethrows a checked exception without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the checked exception escape unchanged; the declared return lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
