package com.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Image;

/**
 * Base of the palette items: the item's name and its images by size index.
 */
public abstract class GraphicsItem implements IGraphicsItem {

	private final String name;
	private final Image[] images = new Image[2];

	protected GraphicsItem(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Image getImage(int index) {
		return images[index];
	}

	public void setImage(Image image, int index) {
		images[index] = image;
	}
}
