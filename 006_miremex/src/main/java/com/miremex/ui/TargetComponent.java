package com.miremex.ui;

import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

/**
 * A variable on the sketch (kind 10). Directly after a valve it is the flow that owns the valve.
 */
public class TargetComponent extends StyledComponent {
	private final String name;
	private SourceComponent source = null;

	public TargetComponent(
			int x, int y, int width, int height, int sequence, int flags,
			int hoverZ, int selectZ, int textBoxFlags, int textX, int textY, int textWidth, int textHeight,
			int fontSize, int fontStyle, Color color, Color hoverColor, LineStyle hoverLineStyle, Color hoverTextColor,
			String name) {
		super(x, y, 10, width, height, sequence, flags,
				hoverZ, selectZ, textBoxFlags, textX, textY, textWidth, textHeight,
				fontSize, fontStyle, color, hoverColor, hoverLineStyle, hoverTextColor);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Set from ViewSpec together with SourceComponent.setLink.
	 */
	void setSource(SourceComponent source) {
		this.source = source;
	}

	public SourceComponent getSource() {
		return source;
	}
}
