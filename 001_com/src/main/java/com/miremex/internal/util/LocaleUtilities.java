package com.miremex.internal.util;

import java.util.Locale;

/**
 * Locales as the engine names them in an exported model's properties.
 */
public final class LocaleUtilities {

	private LocaleUtilities() {
	}

	/**
	 * @return the id the engine's locale resolver matches first (e.g. "de_CH")
	 */
	public static String toLanguageId(Locale locale) {
		return locale.toString();
	}
}
