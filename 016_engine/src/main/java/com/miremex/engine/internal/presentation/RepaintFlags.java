package com.miremex.engine.internal.presentation;

import java.util.List;

/**
 * What of a level markup element (a crane, ...) is to be drawn again by the browser: flags the element
 * marks changed, and the properties it sends for them (names and values side by side).
 */
public final class RepaintFlags {

	public static final int POSITION = PresentationProperties.DIRTY_POSITION;
	public static final int APPEARANCE = PresentationProperties.DIRTY_STATE;
	public static final int SHAPE = 8;
	public static final int DYNAMIC = 16;
	public static final int COLOR = 32;
	public static final int SECONDARY_COLOR = 64;

	private RepaintFlags() {
	}

	public static void addProperty(List<String> names, List<String> values, String name, Object value) {
		SVGCommandAttributes.add(names, values, name, value);
	}

	public static void addProperty(List<String> names, List<String> values, String name, double value) {
		SVGCommandAttributes.add(names, values, name, value);
	}
}
