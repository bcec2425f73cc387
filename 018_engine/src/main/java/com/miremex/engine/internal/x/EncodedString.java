package com.miremex.engine.internal.x;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class EncodedString extends com.miremex.engine.internal.EncodedString {
	public EncodedString(long[] data) {
		super(data);
	}
}
