package com.miremex.ui;

/**
 * A hidden text held as its longs and not decoded; see com.miremex.engine.internal.EncodedString.
 */
public class EncodedText extends com.miremex.engine.internal.EncodedString {
	public EncodedText(long[] data) {
		super(data);
	}
}
