package com.miremex.ui;

import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

public class SourceComponent extends StyledComponent {
	public SourceComponent(
			int x, int y, int width, int height, int sequence, int flags,
			int hoverZ, int selectZ, int textBoxFlags, int textX, int textY, int textWidth, int textHeight,
			int fontSize, int fontStyle, Color color, Color hoverColor, LineStyle hoverLineStyle, Color hoverTextColor) {
		// Passes 11 in the position where LegendComponent passes 12.
		super(x, y, 11, width, height, sequence, flags,
				hoverZ, selectZ, textBoxFlags, textX, textY, textWidth, textHeight,
				fontSize, fontStyle, color, hoverColor, hoverLineStyle, hoverTextColor);
	}

	/**
	 * Stays null unless ViewSpec finds a target directly after this source and the link condition
	 * holds.
	 */
	private ShapeComponent link = null;

	/**
	 * Called from ViewSpec together with ShapeComponent.setSource, so both sides point at each
	 * other.
	 */
	void setLink(ShapeComponent link) {
		this.link = link;
	}

	public ShapeComponent getLink() {
		return link;
	}

	/**
	 * A valve drawn with its own colour uses it; else the view's arrow colour applies.
	 */
	public boolean isUseColor() {
		return color != null;
	}

}
