package com.miremex.engine.internal.presentation;

import java.util.List;

/**
 * Properties a shape marks changed for the browser animation, and the coordinate helpers of the
 * shapes drawn there.
 */
public final class PresentationProperties {

	/** What the shape holds (e.g. an icon's embedded object) changed. */
	public static final int STRUCTURE = 4;

	/** A level markup element's x, y or rotation changed. */
	public static final int DIRTY_POSITION = 1;
	/** A level markup element's z changed. */
	public static final int DIRTY_Z = 2;
	/** A level markup element's state (e.g. a crane's loads and moves) changed. */
	public static final int DIRTY_STATE = 4;

	private PresentationProperties() {
	}

	/** X of the point (x, y) in the frame of a shape at (originX, originY), rotated and scaled. */
	public static double toLocalX(double x, double y, double originX, double originY, double rotation, double scaleX) {
		double dx = x - originX, dy = y - originY;
		return (dx * Math.cos(rotation) + dy * Math.sin(rotation)) / scaleX;
	}

	/** Y of the point (x, y) in the frame of a shape at (originX, originY), rotated and scaled. */
	public static double toLocalY(double x, double y, double originX, double originY, double rotation, double scaleY) {
		double dx = x - originX, dy = y - originY;
		return (-dx * Math.sin(rotation) + dy * Math.cos(rotation)) / scaleY;
	}

	/** The position of an element: its x, y and rotation. */
	public static void addPosition(List<String> names, List<String> values, double x, double y, double rotation) {
		SVGCommandAttributes.add(names, values, "x", x);
		SVGCommandAttributes.add(names, values, "y", y);
		SVGCommandAttributes.add(names, values, "rotation", rotation);
	}

	/** A numeric property. */
	public static void addProperty(List<String> names, List<String> values, String name, double value) {
		SVGCommandAttributes.add(names, values, name, value);
	}

	/** The position attribute as an SVG translation, "translate(x,y)". */
	public static void addTranslateAttribute(List<String> names, List<String> values, double x, double y) {
		SVGCommandAttributes.add(names, values, "transform", "translate(" + SharedUtils.svgNumberFormat(x) + "," + SharedUtils.svgNumberFormat(y) + ")");
	}
}
