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

	/**
	 * The opaque colour an ARGB colour shows over white: each channel is mixed with white by the
	 * alpha, e.g. half-transparent black (0x80000000) gives grey 0xff7f7f7f.
	 */
	public static int convertTransparencyToColor(int argb) {
		int alpha = argb >>> 24;
		int rgb = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int c = (argb >> shift) & 0xff;
			rgb |= ((c * alpha + 255 * (255 - alpha)) / 255) << shift;
		}
		return 0xff000000 | rgb;
	}
}
