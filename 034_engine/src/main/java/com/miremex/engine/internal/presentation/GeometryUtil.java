package com.miremex.engine.internal.presentation;

import java.awt.Color;
import java.util.List;

/**
 * The browser (SVG) attributes of markup elements placed on a level, and the flags of the ones that
 * changed.
 */
public final class GeometryUtil {

	/** The element's color changed. */
	public static final int FLAG_COLOR = 8;
	/** The element's points changed. */
	public static final int FLAG_POINTS = 16;

	private GeometryUtil() {
	}

	public static void appendAttribute(List<String> names, List<String> values, String name, Color color) {
		SVGCommandAttributes.add(names, values, name, color);
	}

	public static void appendAttribute(List<String> names, List<String> values, String name, String value) {
		SVGCommandAttributes.add(names, values, name, value);
	}

	/** The element's origin, from which its points are given. */
	public static void appendPosition(List<String> names, List<String> values, double x, double y) {
		SVGCommandAttributes.add(names, values, "x", x);
		SVGCommandAttributes.add(names, values, "y", y);
	}
}
