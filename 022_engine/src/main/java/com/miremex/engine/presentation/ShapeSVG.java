/*
 * Holds raw SVG markup with a position and rotation as a shape that never reports a hit. The
 * markup is written out only when its content has been marked changed since the last output.
 */
package com.miremex.engine.presentation;

import java.util.List;

public class ShapeSVG extends Shape {
	private static final long serialVersionUID = -454339586574114787L;

	String svg;

	public ShapeSVG() {
		this(null);
	}

	public ShapeSVG(String svg) {
		// Defaults to visible at the origin with no rotation.
		this(true, 0, 0, 0, svg);
	}

	public ShapeSVG(boolean visible, double x, double y, double rotation, String svg) {
		this.visible = visible;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.svg = svg;
	}

	public String getSVG() {
		return svg;
	}

	public void setSVG(String svg) {
		this.svg = svg;
		// Marking the content changed makes the next attribute output include the new markup.
		markPropertyChanged(com.miremex.engine.internal.presentation.ShapeProperties.SVG_CONTENT);
	}

	public void removeSVG() {
		// Clearing goes through setSVG, so the change is marked and null is written out as the new
		// content.
		setSVG(null);
	}

	@Override
	public boolean contains(double x, double y) {
		return false;
	}

	@Override
	protected String getTypeName() {
		return "ShapeSVG";
	}

	@Override
	protected void addSVGAttributes(List<String> names, List<String> values, boolean runtime) {
		super.addSVGAttributes(names, values, runtime);
		if (isPropertyChanged(com.miremex.engine.internal.presentation.ShapeProperties.SVG_CONTENT))
			com.miremex.engine.internal.presentation.SVGCommandAttributes.add(names, values, "svg", getSVG());
	}
}
