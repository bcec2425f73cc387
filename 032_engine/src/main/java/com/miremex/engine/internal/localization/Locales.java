package com.miremex.engine.internal.localization;

import java.util.Locale;

/**
 * The locale the engine's texts are shown in.
 */
public final class Locales {

	private Locales() {
	}

	public static Locale current() {
		return Locale.getDefault();
	}
}
