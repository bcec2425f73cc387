/*
 * Final styled component for a legend that adds a name, a list of text literal items and a
 * description to the inherited box, text and hover styling.
 */
package com.miremex.ui;

import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;
import java.util.List;

public final class LegendComponent extends StyledComponent {
	private final String name;
	private final List<TextLiteral> items;
	private final String description;

	public LegendComponent(
			int x, int y, int width, int height, int sequence, int flags,
			int hoverZ, int selectZ, int textBoxFlags, int textX, int textY, int textWidth, int textHeight,
			int fontSize, int fontStyle, Color color, Color hoverColor, LineStyle hoverLineStyle, Color hoverTextColor,
			String name, List<TextLiteral> items, String description) {
		// The third argument is a fixed 12, where SourceComponent passes 11, so the superclass
		// gets a per-class constant; the other arguments pass through in order.
		super(x, y, 12, width, height, sequence, flags,
				hoverZ, selectZ, textBoxFlags, textX, textY, textWidth, textHeight,
				fontSize, fontStyle, color, hoverColor, hoverLineStyle, hoverTextColor);
		this.name = name;
		this.items = items;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public List<TextLiteral> getItems() {
		return items;
	}

	public String getDescription() {
		return description;
	}
}
