package com.miremex.components.palletecomposites;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Helpers of the palette: the highlight colours of its items, the wrapping of an item's name into
 * lines, and the images palette descriptors hold as text.
 */
public final class PaletteUtilities {

	/** Top and bottom of the highlight gradient of a selected item, and its border. */
	public static final Color VISTA_COLOR_HIGH_GRADIENT = new Color(220, 235, 252);
	public static final Color VISTA_COLOR_LOW_GRADIENT = new Color(193, 219, 252);
	public static final Color VISTA_COLOR_BORDER = new Color(125, 162, 206);
	/** The same for an item under the mouse. */
	public static final Color VISTA_COLOR_HIGH_GRADIENT_OVER = new Color(250, 251, 253);
	public static final Color VISTA_COLOR_LOW_GRADIENT_OVER = new Color(235, 243, 253);
	public static final Color VISTA_COLOR_BORDER_OVER = new Color(184, 214, 251);

	/** The most lines an item's name is wrapped into. */
	private static final int MAX_LINES = 2;

	private PaletteUtilities() {
	}

	/**
	 * The name wrapped at spaces into lines no wider than {@code width} in the font; the last line
	 * takes the rest of the name (the painter shortens it). Unused places of the array are null.
	 */
	public static String[] getLines(String name, int width, Font font) {
		String[] lines = new String[MAX_LINES];
		GC gc = new GC(Display.getCurrent());
		try {
			gc.setFont(font);
			List<String> words = new ArrayList<>(List.of(name.trim().split("\\s+"))); //$NON-NLS-1$
			for (int line = 0; line < MAX_LINES && !words.isEmpty(); line++) {
				String text = words.remove(0);
				if (line == MAX_LINES - 1) {
					text = String.join(" ", text, String.join(" ", words)).trim(); //$NON-NLS-1$
					words.clear();
				} else {
					while (!words.isEmpty() && gc.textExtent(text + ' ' + words.get(0)).x <= width) {
						text += ' ' + words.remove(0);
					}
				}
				lines[line] = text;
			}
		} finally {
			gc.dispose();
		}
		return lines;
	}

	/** The number of lines {@link #getLines} filled. */
	public static int getLineCount(String[] lines) {
		int count = 0;
		while (count < lines.length && lines[count] != null) {
			count++;
		}
		return count;
	}

	/** The image whose file (PNG, GIF, ...) the text holds in Base64. */
	public static Image decodeImage(String text) {
		byte[] bytes = Base64.getMimeDecoder().decode(text.trim());
		return new Image(Display.getDefault(), new ByteArrayInputStream(bytes));
	}
}
