package com.miremex.engine.internal.presentation;

import java.util.List;

/**
 * The presentation properties of point-like markup (nodes) drawn by the browser; the flags and the
 * attribute list are those of {@link PresentationAttributes}.
 */
public final class ShapeAttributes {

	public static final int STROKE = PresentationAttributes.STROKE;
	public static final int FILL = PresentationAttributes.FILL;
	public static final int POSITION = PresentationAttributes.POSITION;
	public static final int Z_POSITION = PresentationAttributes.Z;

	private ShapeAttributes() {
	}

	public static void appendPosition(List<String> names, List<String> values, double x, double y) {
		appendAttribute(names, values, "x", x);
		appendAttribute(names, values, "y", y);
	}

	public static void appendAttribute(List<String> names, List<String> values, String name, Object value) {
		PresentationAttributes.add(names, values, name, value);
	}
}
