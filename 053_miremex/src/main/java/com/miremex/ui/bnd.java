package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class bnd extends com.miremex.engine.internal.EncodedString {
	public bnd(long[] data) {
		super(data);
	}
}
