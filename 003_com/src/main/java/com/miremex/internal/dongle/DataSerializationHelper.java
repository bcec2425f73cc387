package com.miremex.internal.dongle;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Turns the values of dongle records into bytes and back: numbers big-endian (a long in 8 bytes,
 * an int in 4), texts as UTF-8 in a fixed-size slot padded with zero bytes.
 */
public final class DataSerializationHelper {

	private DataSerializationHelper() {
	}

	public static byte[] getBytes(long value) {
		return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
	}

	public static byte[] getBytes(int value) {
		return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();
	}

	/**
	 * The text in a slot of {@code length} bytes; null gives an empty slot, and a longer text is
	 * cut at the slot's end.
	 */
	public static byte[] getBytes(String value, int length) {
		byte[] slot = new byte[length];
		if (value != null) {
			byte[] text = value.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(text, 0, slot, 0, Math.min(text.length, length));
		}
		return slot;
	}

	/**
	 * The long in the first 8 bytes.
	 */
	public static long getLong(byte[] bytes) {
		return ByteBuffer.wrap(bytes, 0, Long.BYTES).getLong();
	}

	/**
	 * The text of a slot, up to its first zero byte.
	 */
	public static String getString(byte[] bytes) {
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		return new String(Arrays.copyOf(bytes, end), StandardCharsets.UTF_8);
	}
}
