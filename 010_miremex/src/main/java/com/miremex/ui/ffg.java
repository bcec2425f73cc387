package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class ffg extends com.miremex.engine.internal.EncodedString {
	public ffg(long[] data) {
		super(data);
	}
}
