package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class fij extends com.miremex.engine.internal.EncodedString {
	public fij(long[] data) {
		super(data);
	}
}
