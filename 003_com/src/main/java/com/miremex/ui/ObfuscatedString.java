/*
 * Keeps string constants as arrays of longs and rebuilds the text when constructed: the first long
 * seeds java.util.Random, and each following long is XORed with the next value from that generator
 * to give eight UTF-8 bytes. encode() runs the reverse on a plain string with a fresh random seed
 * and returns text listing the seed and the XORed longs in hex. Because a seeded Random yields the
 * same sequence every time, the constructor recovers the original bytes.
 */
package com.miremex.ui;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * String stored as XOR-encoded longs, decoded on construction.
 */
public final class ObfuscatedString {

    private final String value;

    //Longs are stored in little-endian order: from least significant to most significant
    private final static long readLong(byte[] bytes, int start) {
        long result = 0;
        // Walks from the last byte of the window down to start, shifting earlier bytes in below,
        // so bytes {0x01, 0x02} at start 0 give 0x0201; a window past the array end reads as zero
        // bytes.
        for (int i = Math.min(bytes.length, start + 8); --i >= start;) {
            byte b = bytes[i];
            result <<= 8;
            result |= (b & 0xff);
        }
        return result;
    }

    private final static void writeLong(long value, byte[] bytes, int start) {
        // Writes the lowest byte first and stops at the array end, matching readLong's byte order.
        for (int i = start, end = Math.min(bytes.length, start + 8); i < end; ++i) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
    }

    private static final String encodingName = new String(new char[]{'U', 'T', 'F', '8'});

    public static String encode(String value) {
        // A NUL character is rejected because the constructor cuts the decoded text at the first
        // NUL.
        if (value.indexOf(0) != -1)
            throw new IllegalArgumentException(new ObfuscatedString(new long[]{2598583114197433456L, -2532951909540716745L, 1850312903926917213L, -7324743161950196342L, 3319654553699491298L}).toString());
        byte[] bytes;
        try {
            bytes = value.getBytes(encodingName);
        } catch (UnsupportedEncodingException x) {
            throw new AssertionError(x);
        }
        long key;
        Random random = new Random();
        for (; ; )
            if ((key = random.nextLong()) != 0)
                break;
        Random keys = new Random(key);
        StringBuffer result = new StringBuffer(new ObfuscatedString(new long[]{-6733388613909857970L, -557652741307719956L, 563088487624542180L, 5623833171491374716L, -2309350771052518321L, 2627844803624578169L}).toString());

        appendLong(result, key);
        for (int i = 0, limit = bytes.length; i < limit; i += 8) {
            long xor = keys.nextLong();
            xor ^= readLong(bytes, i);
            result.append(", ");
            appendLong(result, xor);
        }
        result.append(new ObfuscatedString(new long[]{4756003162039514438L, -7241174029104351587L, 2576762727660584163L, 2432800632635846553L}).toString());
        result.append(
                value
                        .replaceAll("\\\\", new ObfuscatedString(new long[]{7866777055383403009L, -5101749501440392498L}).toString())
                        .replaceAll("\"", new ObfuscatedString(new long[]{-8797265930671803829L, -5738757606858957305L}).toString())
        );
        result.append(new ObfuscatedString(new long[]{-4228881123273879289L, 1823585417647083411L}).toString());
        return result.toString();
    }

    private static final void appendLong(StringBuffer buffer, long value) {
        buffer.append("0x");
        buffer.append(Long.toHexString(value).toUpperCase());
        buffer.append('L');
    }

    public ObfuscatedString(long[] source) {
        int length = source.length;
        // Each long after the seed yields eight bytes, so three source longs give a 16-byte
        // buffer; unused bytes in the last block stay zero and are cut off below.
        byte[] bytes = new byte[(length - 1) * 8];
        long key = source[0];
        Random random = new Random(key);
        for (int i = 1; i < length; ++i) {
            long xor = random.nextLong();
            xor ^= source[i];
            writeLong(xor, bytes, (i - 1) * 8);
        }
        String str;
        try {
            str = new String(bytes, encodingName);
        } catch (UnsupportedEncodingException x) {
            throw new AssertionError(x);
        }
        int zero = str.indexOf(0);
        value = zero != -1 ? str.substring(0, zero) : str;
    }

    @Override
    public String toString() {
        return value;
    }
}
