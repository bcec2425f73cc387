package com.miremex.engine.internal.presentation;

import java.util.List;

/**
 * The presentation properties of markup drawn by the browser: flags of what changed, and the
 * attribute list sent for an element (names and values side by side).
 */
public final class PresentationAttributes {

	public static final int GEOMETRY = 1;
	public static final int STROKE = 2;
	public static final int STROKE_WIDTH = 4;
	public static final int FILL = 8;
	public static final int OFFSET = 16;
	public static final int POSITION = 32;
	public static final int Z = 64;

	private PresentationAttributes() {
	}

	public static void add(List<String> names, List<String> values, String name, Object value) {
		names.add(name);
		values.add(value instanceof Double ? SharedUtils.svgNumberFormat((Double) value)
				: value instanceof java.awt.Color ? SharedUtils.svgColor((java.awt.Color) value) : String.valueOf(value));
	}

	public static void append(List<String> names, List<String> values, String name, Object value) {
		add(names, values, name, value);
	}
}
