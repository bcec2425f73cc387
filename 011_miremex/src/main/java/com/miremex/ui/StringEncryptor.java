package com.miremex.ui;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * This class provides utility that can encrypt a String to generate an
 * obfuscated valid Java literal string constant.
 *
 */
public final class StringEncryptor {
    /**
     * Used by both getBytes and new String. An unknown name raises UnsupportedEncodingException,
     * which both places turn into an AssertionError.
     */
    private static final String charsetName = new String(new char[] {
            'U', 'T', 'F', '8' });

    /** Reads long from byte array, implicitly filling with zeros at&gt;bs.length. */
    private static final long readLongLE(final byte[] bs, final int pos) {
        // Little endian: bs[pos] ends up in the lowest byte. For example, bytes {0x41, 0x42} at
        // pos 0 give 0x4241. Positions past bs.length read as zero.
        long longword = 0;
        for(int k = Math.min(bs.length, pos + 8); --k >= pos; )
            longword = (longword<<8) | (bs[k] & 0x0FF);
        return longword;
    }


    /** Writes long to byte array */
    private static final void writeLongLE(long longword, final byte[] bs, final int pos) {
        // Writes the lowest byte first and stops at the end of the array, so the last word may be
        // cut short.
        for(int k = pos, K = Math.min(bs.length, pos + 8); k < K; ++k) {
            bs[k] = (byte) longword;
            longword >>= 8;
        }
    }

    /**
     * Reads a String and returns an encrypted Java literal for this String, or throws IllegalArgumentException if NUL is encountered.
     */
    public static String encodeToLiteral(final String source) {
        // Decoding cuts the result at the first NUL, so a source containing one could not be
        // restored.
        if(source.indexOf('\0') != -1)
            throw new IllegalArgumentException(
                new StringEncryptor(new long[] { 2598583114197433456L, -2532951909540716745L,
                    1850312903926917213L, -7324743161950196342L, 3319654553699491298L }).toString());
        byte[] srcBytes;
        try {
            srcBytes = source.getBytes(charsetName);
        } catch(final UnsupportedEncodingException exn) {
            throw new AssertionError(exn);
        }
        final Random selectRandomKey = new Random();
        long randomSeed;
        // The chosen seed is emitted as the first long. Decoding reseeds Random with it, which
        // reproduces the same key stream.
        do {
            randomSeed = selectRandomKey.nextLong();
            // a zero seed is never used
        } while(randomSeed == 0L);
        final Random rnd = new Random(randomSeed);
        final StringBuffer jStrConcat = new StringBuffer(new StringEncryptor(new long[] {
                -6733388613909857970L, -557652741307719956L, 563088487624542180L,
                5623833171491374716L, -2309350771052518321L, 2627844803624578169L }).toString());
        appendLongLiteral(jStrConcat, randomSeed);
        // One long is written per 8 source bytes, with the tail padded with zeros. For example, 10
        // UTF-8 bytes give 2 words after the seed. On decoding, those padding zeros end the string
        // at the first NUL.
        for(int k = 0, K = srcBytes.length; k < K; k += 8) {
            final long randLong = rnd.nextLong();
            final long encryptedWord = readLongLE(srcBytes, k) ^ randLong;
            jStrConcat.append(", ");
            appendLongLiteral(jStrConcat, encryptedWord);
        }
        jStrConcat.append(new StringEncryptor(new long[] { 4756003162039514438L, -7241174029104351587L,
                2576762727660584163L, 2432800632635846553L }).toString());
        // The source text is appended after the encoded longs, with backslashes and double quotes
        // replaced.
        jStrConcat
                .append(source.replaceAll("\\\\", new StringEncryptor(new long[] { 7866777055383403009L, -5101749501440392498L }).toString())
                .replaceAll("\"", new StringEncryptor(new long[] { -8797265930671803829L, -5738757606858957305L }).toString()));
        jStrConcat.append(new StringEncryptor(new long[] { -4228881123273879289L, 1823585417647083411L }).toString());
        return jStrConcat.toString();
    }


    private static final void appendLongLiteral(final StringBuffer sb, final long val) {
        sb.append("0x");
        sb.append(Long.toHexString(val).toUpperCase());
        sb.append('L');
    }


    /**
     * Decrypts a string: the first part seeds the key stream, the remaining parts
     * hold the UTF-8 bytes XOR-ed with it. The result ends at the first NUL.
     */
    public StringEncryptor(final long[] parts) {
        // parts must have at least one element, the seed. A single element yields an empty string.
        final int K = parts.length;
        final byte[] encryptedBytes = new byte[8*(K - 1)];
        final long randomSeed = parts[0];
        final Random rnd = new Random(randomSeed);
        for(int k = 1; k < K; ++k) {
            final long randWord = rnd.nextLong();
            writeLongLE(parts[k] ^ randWord, encryptedBytes, 8*(k - 1));
        }
        String s;
        try {
            s = new String(encryptedBytes, charsetName);
        } catch(final UnsupportedEncodingException exn) {
            throw new AssertionError(exn);
        }
        final int firstNullAt = s.indexOf('\0');
        this.encodedValue =
            (firstNullAt != -1)? s.substring(0, firstNullAt) : s;
    }

    @Override
    public String toString() {
        return this.encodedValue;
    }

    private final String encodedValue;
}
