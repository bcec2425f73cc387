/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.aviatrix3d), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.aviatrix3d;

import java.awt.image.BufferedImage;

/** Texture image data taken from a java.awt image; the empty one has no image. */
public class ImageTextureComponent2D extends TextureComponent2D {
	private final BufferedImage image;

	public ImageTextureComponent2D() {
		super(0, 0, 0);
		image = null;
	}

	public ImageTextureComponent2D(int format, int width, int height, BufferedImage image) {
		super(format, width, height);
		this.image = image;
	}
}
