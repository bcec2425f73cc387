package com.miremex.graphicaleditor;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Resource;

/**
 * Helpers of the graphical editor's figures.
 */
public class Utilities {

	/**
	 * @return the AWT color of an object-model color (ARGB), or null for no color
	 */
	public static Color createAWTColor(Integer argb) {
		return argb == null ? null : new Color(argb, true);
	}

	/**
	 * @return a new, modifiable set of the given names
	 */
	public static Set<String> createHashSet(String[] names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	/**
	 * @return a length or coordinate multiplied by the zoom, rounded down (e.g. -25 at 0.5 gives -13)
	 */
	public static int getScaled(int value, double zoom) {
		return (int) Math.floor(value * zoom);
	}

	/**
	 * Frees an image or GC unless it is null or already freed.
	 */
	public static void dispose(Resource resource) {
		if (resource != null && !resource.isDisposed()) {
			resource.dispose();
		}
	}
}
