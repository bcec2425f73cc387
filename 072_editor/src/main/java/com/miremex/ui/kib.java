package com.miremex.ui;

/**
 * The newer editors' name of the {@link ElementFactory}.
 */
public final class kib extends ElementFactory {

	private kib() {
	}

	/** As {@link ElementFactory#create(Class, Object)}. */
	public static <T> T i(Class<T> type, Object container) {
		return create(type, container);
	}
}
