/*
 * Text component for an integer literal that reports whether its text is exactly 2147483648, the
 * magnitude of Integer.MIN_VALUE; null text gives false.
 */
package com.miremex.ui;

public class MinIntLiteral extends TextComponentBase {
	public MinIntLiteral(int x, int y, String text) {
		super(x, y, text);
	}

	public final boolean isMinIntValue() {
		if (text != null &&
				text.length() == 10 &&
				text.equals("2147483648")) {
			return true;
		}

		return false;
	}

	@Override
	public void accept(ElementVisitor visitor) {
		visitor.visit(this);
	}
}
