package com.miremex.util;

import java.util.Locale;

/**
 * Property names as shown to users: a camel-case name becomes words, the first capitalized
 * ("initialValue" gives "Initial value"); runs of capitals such as "SQL" stay as they are.
 */
public final class PropertyNameFormatter {

	private PropertyNameFormatter() {
	}

	public static String format(String propertyName) {
		if (propertyName == null || propertyName.isEmpty()) {
			return propertyName;
		}
		StringBuilder words = new StringBuilder();
		String[] parts = propertyName.split("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])|_+"); //$NON-NLS-1$
		for (String part : parts) {
			if (part.isEmpty()) {
				continue;
			}
			if (words.length() == 0) {
				words.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
			} else {
				boolean acronym = part.length() > 1 && part.equals(part.toUpperCase(Locale.ROOT));
				words.append(' ').append(acronym ? part : part.toLowerCase(Locale.ROOT));
			}
		}
		return words.toString();
	}
}
