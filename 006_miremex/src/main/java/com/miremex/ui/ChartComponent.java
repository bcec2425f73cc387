package com.miremex.ui;

import java.awt.Color;

/**
 * A graph drawn on the sketch; its series are defined in the footer under its name.
 */
public class ChartComponent extends GraphicComponent {
	private final String name;

	public ChartComponent(int x, int y, int width, int height, int centerX, int centerY, int labelX, int labelY,
			Color color, int order, int radius, int extent, int angle, int shape, int span, int style, int slot,
			int index, int flag, String name) {
		super(x, y, width, height, centerX, centerY, labelX, labelY, color, order, radius, extent, angle, shape, span,
				style, slot, index, flag);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
