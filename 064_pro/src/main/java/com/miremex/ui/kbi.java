package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class kbi extends com.miremex.engine.internal.EncodedString {
	public kbi(long[] data) {
		super(data);
	}
}
