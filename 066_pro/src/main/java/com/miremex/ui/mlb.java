package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class mlb extends com.miremex.engine.internal.EncodedString {
	public mlb(long[] data) {
		super(data);
	}
}
