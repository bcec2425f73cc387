package com.miremex.components.palletecomposites;

import com.miremex.objectmodel.elements.Model;

import org.eclipse.swt.graphics.Image;
import org.jdom2.Element;

/**
 * A picture of a palette descriptor: its shown name, its category, its agent class (the picture's
 * content, in the model that holds the descriptor's pictures) and its preview image, decoded when first asked for.
 */
public class GraphicsItemDescriptor {

	private final String pictureName;
	private final String categoryName;
	private final Element pictureData;
	private final String encodedImage;
	private final Model model;
	private Image pictureImage;

	public GraphicsItemDescriptor(String pictureName, String categoryName, Element pictureData, String encodedImage, Model model) {
		this.pictureName = pictureName;
		this.categoryName = categoryName;
		this.pictureData = pictureData;
		this.encodedImage = encodedImage;
		this.model = model;
	}

	/** The model of the descriptor's pictures, the parent of their agent classes. */
	public Model getModel() {
		return model;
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
