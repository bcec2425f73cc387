package com.miremex.ui;

import com.miremex.engine.presentation.LineStyle;

import java.awt.Color;

/**
 * A sketch object with a box and text: the fields of one sketch line
 * (kind,id,name,x,y,width,height,shape,bits,hidden,hasfont,textpos,boxwidth,nav1,nav2) and its font.
 * Width and height are half sizes around the center x, y.
 */
public abstract class StyledComponent extends GraphicComponent {
	protected final int flags;
	protected final int textBoxFlags;
	protected final int fontSize;
	protected final int fontStyle;

	public StyledComponent(int x, int y, int kind, int width, int height, int sequence, int flags,
			int hoverZ, int selectZ, int textBoxFlags, int textX, int textY, int textWidth, int textHeight,
			int fontSize, int fontStyle, Color color, Color hoverColor, LineStyle hoverLineStyle, Color hoverTextColor) {
		// The sequence number is the slot arrows refer to; the hidden level is the fade order; the
		// shape is the flags field, the bits the hover level.
		super(x, y, width, height, x, y, textX, textY, color, selectZ, width, height, 0, flags, textWidth, fontStyle,
				sequence, kind, hoverZ);
		this.flags = flags;
		this.textBoxFlags = textBoxFlags;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
	}
}
