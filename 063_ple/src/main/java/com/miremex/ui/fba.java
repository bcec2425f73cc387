package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class fba extends com.miremex.engine.internal.EncodedString {
	public fba(long[] data) {
		super(data);
	}
}
