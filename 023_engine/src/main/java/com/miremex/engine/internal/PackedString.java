package com.miremex.engine.internal;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class PackedString extends EncodedString {
	public PackedString(long[] data) {
		super(data);
	}
}
