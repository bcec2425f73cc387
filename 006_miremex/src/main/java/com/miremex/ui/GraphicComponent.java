package com.miremex.ui;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A drawn sketch object. x, y and the center are its middle; radius and extent are its half
 * width and half height, the way the sketch gives sizes. The font, if the object has its own,
 * tells which of its parts (name, size, style) are set.
 */
public abstract class GraphicComponent extends PositionedElement {
	protected final int width;
	protected final int height;
	private final int centerX;
	private final int centerY;
	private final int labelX;
	private final int labelY;
	protected final Color color;
	private final int radius;
	private final int extent;
	private final int angle;
	private final int shape;
	private final int span;
	private final int style;
	private final int flag;
	private FontSpec fontSpec;

	public GraphicComponent(int x, int y, int width, int height, int centerX, int centerY, int labelX, int labelY,
			Color color, int order, int radius, int extent, int angle, int shape, int span, int style, int slot,
			int index, int flag) {
		super(x, y, index, slot, order);
		this.width = width;
		this.height = height;
		this.centerX = centerX;
		this.centerY = centerY;
		this.labelX = labelX;
		this.labelY = labelY;
		this.color = color;
		this.radius = radius;
		this.extent = extent;
		this.angle = angle;
		this.shape = shape;
		this.span = span;
		this.style = style;
		this.flag = flag;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getWidthValue() {
		return width;
	}

	public int getHeightValue() {
		return height;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public int getLabelX() {
		return labelX;
	}

	public int getLabelY() {
		return labelY;
	}

	public Color getColor() {
		return color;
	}

	public int getRadius() {
		return radius;
	}

	public int getExtent() {
		return extent;
	}

	public int getAngle() {
		return angle;
	}

	public int getShape() {
		return shape;
	}

	public int getSpan() {
		return span;
	}

	public int getStyle() {
		return style;
	}

	public int getIndex() {
		return anchorIndex;
	}

	public int getFlag() {
		return flag;
	}

	public FontSpec getFontSpec() {
		return fontSpec;
	}

	void setFontSpec(FontSpec fontSpec) {
		this.fontSpec = fontSpec;
	}

	public boolean isNameSet() {
		return fontSpec != null && fontSpec.getName() != null && !fontSpec.getName().isEmpty();
	}

	public boolean isSizeSet() {
		return fontSpec != null && fontSpec.getSize() > 0;
	}

	public boolean isStyleSet() {
		return fontSpec != null && (fontSpec.getStyle() != 0 || fontSpec.isUnderline() || fontSpec.isStrikethrough());
	}

	@Override
	public Rectangle computeBounds(Rectangle unit) {
		unit.setBounds(centerX - radius, centerY - extent, 2 * radius, 2 * extent);
		return unit;
	}
}
