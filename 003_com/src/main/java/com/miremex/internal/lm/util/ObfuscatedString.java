package com.miremex.internal.lm.util;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class ObfuscatedString extends com.miremex.engine.internal.EncodedString {
	public ObfuscatedString(long[] data) {
		super(data);
	}
}
