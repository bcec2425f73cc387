package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class LongArrayString extends com.miremex.engine.internal.EncodedString {
	public LongArrayString(long[] data) {
		super(data);
	}
}
