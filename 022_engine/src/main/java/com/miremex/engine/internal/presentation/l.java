package com.miremex.engine.internal.presentation;

import java.util.List;

/**
 * The shapes' side of the animation commands: the properties a shape marks changed
 * ({@code Shape.markPropertyChanged}) and the attribute pairs of its commands (as {@link SVGCommandAttributes} fills
 * them for the frame producer).
 */
public final class l {

	/** Position (also the embedded icon offsets). */
	public static final int m = 1;
	/** The SVG content of a ShapeSVG. */
	public static final int ei = 2;
	/** Set only when the shape's browser state is reset: the next update sends everything. */
	public static final int jc = 1 << 30;

	private l() {
	}

	public static void e(List names, List values, String name, Object value) {
		SVGCommandAttributes.add(names, values, name, value);
	}
}
