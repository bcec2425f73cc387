package com.miremex.ui;

import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

/**
 * A variable on the sketch (kind 10). Directly after a valve it is the flow that owns the valve.
 * A drawing with the hidden field 1 is a fixed copy: it becomes a shadow of its element. The
 * colour fields after the fifteen numbers are the line and fill colours.
 */
public class ShapeComponent extends StyledComponent {
	private final String name;
	private SourceComponent source = null;
	private Color lineColor;
	private Color fillColor;

	public ShapeComponent(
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

	public String getElementName() {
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

	/**
	 * The valve this variable is drawn with, when it is a flow.
	 */
	public SourceComponent getConnector() {
		return source;
	}

	public boolean isFixed() {
		return order == 1;
	}

	public int getHalfWidth() {
		return width;
	}

	public int getHalfHeight() {
		return height;
	}

	/**
	 * 1 down, 2 left, 3 up, 4 right, else centered.
	 */
	public int getLabelPlacement() {
		return getLabelX();
	}

	void setColors(Color lineColor, Color fillColor) {
		this.lineColor = lineColor;
		this.fillColor = fillColor;
	}

	public int getFillMode() {
		return fillColor != null ? 1 : 0;
	}

	public boolean isOwnColorSet() {
		return fillColor != null;
	}

	public Color getOwnColor() {
		return fillColor;
	}

	public boolean isCustomColor() {
		return color != null;
	}

	public Color getCustomColor() {
		return color;
	}

	public boolean isLineColorSet() {
		return lineColor != null;
	}

	public Color getLineColor() {
		return lineColor;
	}
}
