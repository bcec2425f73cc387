package com.miremex.engine.internal.presentation;

import java.awt.Color;
import java.util.List;

/**
 * Fills the parallel key and value lists of an SVG command: one pair per call, the value as the
 * text the client reads.
 */
public final class SVGCommandAttributes {

	private SVGCommandAttributes() {
	}

	public static void add(List keys, List values, String key, Object value) {
		keys.add(key);
		values.add(value == null ? null : value.toString());
	}

	public static void add(List keys, List values, String key, double value) {
		add(keys, values, key, SharedUtils.svgNumberFormat(value));
	}

	public static void add(List keys, List values, String key, Color value) {
		add(keys, values, key, value == null ? null : SharedUtils.svgColor(value));
	}
}
