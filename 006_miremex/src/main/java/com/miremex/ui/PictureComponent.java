package com.miremex.ui;

/**
 * A picture on the sketch, from an image file; the import reports it and leaves it out.
 */
public class PictureComponent extends GraphicComponent {
	private final String source;

	public PictureComponent(int x, int y, int radius, int extent, int slot, String source) {
		super(x, y, radius, extent, x, y, 0, 0, null, 0, radius, extent, 0, 0, 0, 0, slot, KIND_VALUE_SECONDARY, 0);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
