package com.miremex.ui;

import com.miremex.internal.dongle.DataSerializationHelper;

/**
 * The byte form of the licence fields kept on the dongle, as {@link DataSerializationHelper} gives it.
 */
public final class ByteCodec {

	private ByteCodec() {
	}

	public static byte[] longToBytes(long value) {
		return DataSerializationHelper.getBytes(value);
	}

	public static long bytesToLong(byte[] bytes) {
		return DataSerializationHelper.getLong(bytes);
	}

	public static byte[] stringToBytes(String value, int length) {
		return DataSerializationHelper.getBytes(value, length);
	}

	public static String bytesToString(byte[] bytes) {
		return DataSerializationHelper.getString(bytes);
	}
}
