package com.miremex.graphicaleditor;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
}
