package com.miremex.util.ui;

/**
 * Texts of enum constants for users: the constant's own text when it is {@link IHumanReadable},
 * otherwise its string form.
 */
public final class HumanReadableEnums {

	private HumanReadableEnums() {
	}

	public static String getText(Enum<?> constant) {
		return constant instanceof IHumanReadable readable ? readable.getText() : constant.toString();
	}
}
