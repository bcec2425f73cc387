package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class bgc extends com.miremex.engine.internal.EncodedString {
	public bgc(long[] data) {
		super(data);
	}
}
