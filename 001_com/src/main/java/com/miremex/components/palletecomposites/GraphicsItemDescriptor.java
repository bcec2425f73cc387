package com.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Image;
import org.jdom2.Element;

/**
 * A picture of a palette descriptor: its shown name, its category, its agent class (the picture's
 * content) and its preview image, decoded when first asked for.
 */
public class GraphicsItemDescriptor {

	private final String pictureName;
	private final String categoryName;
	private final Element pictureData;
	private final String encodedImage;
	private Image pictureImage;

	public GraphicsItemDescriptor(String pictureName, String categoryName, Element pictureData, String encodedImage) {
		this.pictureName = pictureName;
		this.categoryName = categoryName;
		this.pictureData = pictureData;
		this.encodedImage = encodedImage;
	}

	public String getPictureName() {
		return pictureName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/** The picture's ActiveObjectClass element. */
	public Element getPictureData() {
		return pictureData;
	}

	public Image getPictureImage() {
		if (pictureImage == null && encodedImage != null) {
			pictureImage = PaletteUtilities.decodeImage(encodedImage);
		}
		return pictureImage;
	}
}
