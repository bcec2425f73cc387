package com.miremex.ui;

import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

/**
 * A comment on the sketch (kind 12): a text, a cloud at a flow's free end (no text), or a loop
 * marker (type 4 clockwise, 5 counter-clockwise) whose name field is the polarity code 1-4.
 */
public class TextComponent extends StyledComponent {
	private final String text;
	private final int loopPolarity;

	public TextComponent(
			int x, int y, int width, int height, int sequence, int flags,
			int hoverZ, int selectZ, int textBoxFlags, int textX, int textY, int textWidth, int textHeight,
			int fontSize, int fontStyle, Color color, Color hoverColor, LineStyle hoverLineStyle, Color hoverTextColor,
			String text, int loopPolarity) {
		super(x, y, 12, width, height, sequence, flags,
				hoverZ, selectZ, textBoxFlags, textX, textY, textWidth, textHeight,
				fontSize, fontStyle, color, hoverColor, hoverLineStyle, hoverTextColor);
		this.text = text;
		this.loopPolarity = loopPolarity;
	}

	public String getText() {
		return text;
	}

	/**
	 * The sketch shape of the comment.
	 */
	public int getType() {
		return flags;
	}

	public int getLoopPolarity() {
		return loopPolarity;
	}

	public int getTextPlacement() {
		return getLabelX();
	}

	public int getHalfWidth() {
		return width;
	}

	public int getHalfHeight() {
		return height;
	}

	public boolean isColorSet() {
		return color != null;
	}

	public Color getColorValue() {
		return color;
	}
}
