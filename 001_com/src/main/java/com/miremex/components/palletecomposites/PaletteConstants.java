package com.miremex.components.palletecomposites;

import com.miremex.ImageManager;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.FrameworkUtil;

/**
 * The images and the font of the palette and its tooltips (made in the display's thread when first
 * used).
 */
public final class PaletteConstants {

	private static final ImageManager imageManager = ImageManager.getInstance(FrameworkUtil.getBundle(PaletteConstants.class));

	/** the close button of a tooltip */
	public static final Image CLOSE_IMAGE = imageManager.findImage("Close", ImageManager.ImageType.TOOLBAR).createImage();

	/** the close button of a tooltip under the mouse */
	public static final Image CLOSE_HOVERED_IMAGE = imageManager.findImage("Close_hovered", ImageManager.ImageType.TOOLBAR).createImage();

	/** the font of the palette's items */
	public static final Font DIALOG_FONT = JFaceResources.getDialogFont();

	private PaletteConstants() {
	}
}
