/*
 * Immutable holder for one injection result: the constructor stores the full code and the offset
 * and length of the replaced area, and each getter returns its stored value.
 */
package com.miremex.ui;

import com.miremex.completionstub.CompletionInjection;

class CompletionInjectionImpl implements CompletionInjection {

	private final String fullCode;
	private final int offset;
	private final int length;

	CompletionInjectionImpl(String fullCode, int offset, int length) {
		this.fullCode = fullCode;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public String getFullCode() {
		return fullCode;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		// Reports the character count of the code instead of its text; a null code prints as
		// <null>.
		return "CompletionInjectionImpl [fullCode is " +
				(fullCode != null ? fullCode.length() + " chars" : "<null>") +
				", offset=" + offset + ", length=" + length + "]";
	}
}
