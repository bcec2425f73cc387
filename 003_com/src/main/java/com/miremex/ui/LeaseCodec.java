package com.miremex.ui;

import com.miremex.internal.dongle.DataSerializationHelper;

/**
 * The byte form of the numbers the dongle commands send, as {@link DataSerializationHelper} gives it.
 */
public final class LeaseCodec {

	private LeaseCodec() {
	}

	public static byte[] intToBytes(int value) {
		return DataSerializationHelper.getBytes(value);
	}
}
