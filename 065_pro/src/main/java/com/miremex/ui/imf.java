package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class imf extends com.miremex.engine.internal.EncodedString {
	public imf(long[] data) {
		super(data);
	}
}
