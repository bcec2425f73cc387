package com.miremex.graphics3d;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Draws with Java2D into an image of a given size and turns it into an SWT image: prepare, draw on
 * the graphics, render. An ignored element's image is drawn faded (half its opacity).
 */
public class Graphics2DRenderer {

	private BufferedImage awtImage;
	private Graphics2D graphics;
	private Image image;

	/** Starts a new transparent drawing of the size (at least one pixel each way). */
	public void prepareRendering(int width, int height) {
		if (graphics != null) {
			graphics.dispose();
		}
		awtImage = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		graphics = awtImage.createGraphics();
	}

	public Graphics2D getGraphics2D() {
		return graphics;
	}

	/**
	 * @return the drawing as an SWT image of the current display, owned by this renderer until the
	 *         next rendering or {@link #dispose()}
	 */
	public Image renderImage(boolean ignored) {
		int width = awtImage.getWidth();
		int height = awtImage.getHeight();
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] pixels = awtImage.getRGB(0, 0, width, height, null, 0, width);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = pixels[y * width + x];
				data.setPixel(x, y, argb & 0xFFFFFF);
				data.setAlpha(x, y, ignored ? (argb >>> 24) / 2 : argb >>> 24);
			}
		}
		if (image != null) {
			image.dispose();
		}
		image = new Image(Display.getCurrent(), data);
		return image;
	}

	/** Draws the last rendered image at the origin of the graphics. */
	public void paintRenderedImage(Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, 0);
		}
	}

	public void dispose() {
		if (graphics != null) {
			graphics.dispose();
			graphics = null;
		}
		if (image != null) {
			image.dispose();
			image = null;
		}
	}
}
