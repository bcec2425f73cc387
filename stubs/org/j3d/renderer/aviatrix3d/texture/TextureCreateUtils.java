/*
 * Stand-in for the Aviatrix3D renderer library (org.j3d.renderer.aviatrix3d.texture), which no registry serves. It keeps what it is given
 * and draws nothing.
 */
package org.j3d.renderer.aviatrix3d.texture;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Helpers for texture images. */
public class TextureCreateUtils {
	/** The power of two nearest above (scaleUp) or below the value; 1 for values under 2. */
	public int nearestPowerTwo(int value, boolean scaleUp) {
		if (value <= 1) {
			return 1;
		}
		int below = Integer.highestOneBit(value);
		return below == value || !scaleUp ? below : below << 1;
	}

	/** A copy of the image scaled to the given size. */
	public Image scaleTexture(BufferedImage image, int width, int height) {
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
		BufferedImage scaled = new BufferedImage(width, height, type);
		java.awt.Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return scaled;
	}
}
