package com.miremex.util;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colour helpers of the editor.
 */
public final class ColorTools {

	private ColorTools() {
	}

	/** An SWT colour of the given RGB; it holds no operating-system resource, so it needs no disposal. */
	public static Color createColor(RGB rgb) {
		return new Color(rgb);
	}
}
