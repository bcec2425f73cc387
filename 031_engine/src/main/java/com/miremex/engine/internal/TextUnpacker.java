package com.miremex.engine.internal;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class TextUnpacker extends EncodedString {
	public TextUnpacker(long[] data) {
		super(data);
	}
}
