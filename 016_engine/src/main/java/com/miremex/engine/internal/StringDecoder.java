package com.miremex.engine.internal;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class StringDecoder extends EncodedString {
	public StringDecoder(long[] data) {
		super(data);
	}
}
