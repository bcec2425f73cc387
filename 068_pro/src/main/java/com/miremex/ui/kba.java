package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class kba extends com.miremex.engine.internal.EncodedString {
	public kba(long[] data) {
		super(data);
	}
}
