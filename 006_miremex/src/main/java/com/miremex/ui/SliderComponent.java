/*
 * Stores a slider's variable, its subscripts, its value range and whether the value is shown; the
 * position and size go to GraphicComponent like any other sketch object.
 */
package com.miremex.ui;

import java.awt.Color;
import java.util.List;

/**
 * An input slider on the sketch for a variable (with subscripts, if any) between two values.
 */
public class SliderComponent extends GraphicComponent {
	private final String name;
	private final List<TextLiteral> indices;
	private final double minValue;
	private final double maxValue;
	private final boolean showValue;

	public SliderComponent(int x, int y, int radius, int extent, int slot, Color color, String name,
			List<TextLiteral> indices, double minValue, double maxValue, boolean showValue) {
		// The arguments line up with StyledComponent's call. Radius and extent fill both size
		// slots, slot takes the sequence place that arrows refer to, and the select and hover
		// levels are 0.
		super(x, y, radius, extent, x, y, 0, 0, color, 0, radius, extent, 0, 0, 0, 0, slot, KIND_VALUE_PRIMARY, 0);
		this.name = name;
		this.indices = indices;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.showValue = showValue;
	}

	public String getName() {
		return name;
	}

	public List<TextLiteral> getIndices() {
		return indices;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public boolean isShowValue() {
		return showValue;
	}
}
