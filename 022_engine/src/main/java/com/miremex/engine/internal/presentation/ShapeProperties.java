package com.miremex.engine.internal.presentation;

/**
 * The properties a shape marks changed ({@code Shape.markPropertyChanged}) for the animation
 * commands; the attribute pairs of its commands are filled by {@link SVGCommandAttributes}.
 */
public final class ShapeProperties {

	/** Position (also the embedded icon offsets). */
	public static final int POSITION = 1;
	/** The SVG content of a ShapeSVG. */
	public static final int SVG_CONTENT = 2;
	/** Set only when the shape's browser state is reset: the next update sends everything. */
	public static final int FULL_UPDATE = 1 << 30;

	private ShapeProperties() {
	}
}
