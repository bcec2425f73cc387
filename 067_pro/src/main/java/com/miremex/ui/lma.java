package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class lma extends com.miremex.engine.internal.EncodedString {
	public lma(long[] data) {
		super(data);
	}
}
