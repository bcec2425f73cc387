package com.miremex.internal.util;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

/**
 * Preview images of an agent type's or experiment's presentation, as the model's frame shows it:
 * a PNG file in the temporary folder, with the rectangles the element holds drawn in their line
 * colours on white.
 */
public final class PreviewImageUtil {

	private PreviewImageUtil() {
	}

	/** Draws the element's preview of the given size (at least a pixel each way) into a new temporary PNG file. */
	public static Path createPreviewImage(AbstractContainerElement element, double width, double height) {
		Display display = Display.getCurrent();
		Image image = new Image(display, Math.max(1, (int) width), Math.max(1, (int) height));
		GC gc = new GC(image);
		try {
			gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(image.getBounds());
			for (AbstractModelElement child : element.getChildren()) {
				if (child instanceof OMRectangle rectangle) {
					Integer rgb = rectangle.getLineColor();
					Color color = rgb == null ? display.getSystemColor(SWT.COLOR_BLACK)
							: new Color(display, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
					gc.setForeground(color);
					gc.drawRectangle((int) rectangle.getX(), (int) rectangle.getY(), (int) rectangle.getWidth(), (int) rectangle.getHeight());
				}
			}
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			Path file = Files.createTempFile("preview", ".png");
			loader.save(file.toString(), SWT.IMAGE_PNG);
			return file;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			gc.dispose();
			image.dispose();
		}
	}
}
