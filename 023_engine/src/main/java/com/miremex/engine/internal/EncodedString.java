package com.miremex.engine.internal;

import java.util.Arrays;

/**
 * A text that the code keeps hidden from a reader, held as the longs it was given. It is not decoded:
 * toString gives an opaque name of the longs, the same for the same longs, and never the plain text.
 */
public class EncodedString {
	private final long[] data;

	public EncodedString(long[] data) {
		this.data = data.clone();
	}

	@Override
	public String toString() {
		return "hidden-" + Integer.toHexString(Arrays.hashCode(data));
	}
}
