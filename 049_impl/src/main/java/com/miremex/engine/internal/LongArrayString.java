package com.miremex.engine.internal;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class LongArrayString extends EncodedString {
	public LongArrayString(long[] data) {
		super(data);
	}
}
