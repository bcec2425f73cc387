package com.miremex.ui;

import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A sketch object with a box and text: the fields of one sketch line
 * (kind,id,name,x,y,width,height,shape,bits,hidden,hasfont,textpos,boxwidth,nav1,nav2) and its font.
 * Width and height are half sizes around the center x, y.
 */
public abstract class StyledComponent extends PositionedElement {
	protected final int width;
	protected final int height;
	protected final int flags;
	protected final int textBoxFlags;
	protected final int fontSize;
	protected final int fontStyle;
	protected final Color color;

	public StyledComponent(int x, int y, int kind, int width, int height, int sequence, int flags,
			int hoverZ, int selectZ, int textBoxFlags, int textX, int textY, int textWidth, int textHeight,
			int fontSize, int fontStyle, Color color, Color hoverColor, LineStyle hoverLineStyle, Color hoverTextColor) {
		// The sequence number is the slot arrows refer to; the hidden level is the fade order.
		super(x, y, kind, sequence, selectZ);
		this.width = width;
		this.height = height;
		this.flags = flags;
		this.textBoxFlags = textBoxFlags;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public Rectangle computeBounds(Rectangle unit) {
		unit.setBounds(getX() - width, getY() - height, 2 * width, 2 * height);
		return unit;
	}
}
