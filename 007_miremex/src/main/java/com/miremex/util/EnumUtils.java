package com.miremex.util;

import com.miremex.util.ui.IHumanReadable;

/**
 * Enum constants by the texts users see of them.
 */
public final class EnumUtils {

	private EnumUtils() {
	}

	/** @return the constant whose text is the given one, null if none is */
	public static <E extends Enum<E> & IHumanReadable> E getEnumByText(String text, E[] values) {
		for (E value : values) {
			if (value.getText().equals(text)) {
				return value;
			}
		}
		return null;
	}
}
