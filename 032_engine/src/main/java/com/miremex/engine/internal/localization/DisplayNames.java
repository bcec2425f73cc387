package com.miremex.engine.internal.localization;

/**
 * Names of the engine's types as they appear in messages.
 */
public final class DisplayNames {

	private DisplayNames() {
	}

	/** The simple name of the object's class, or "null". */
	public static String typeNameOf(Object object) {
		return object == null ? "null" : object.getClass().getSimpleName();
	}
}
