package com.miremex.objectmodel.elements.graphical.analysis.charts.scale;

/**
 * Declaration order sets each constant's ordinal(), so inserting a constant shifts the ordinals
 * after it.
 */
public enum ScaleTypeEnum {
	/**
	 * Automatic scale type.
	 */
	AUTO,
	/**
	 * Static scale type with minimum and maximum set by the user.
	 */
	FIXED,
	/**
	 * Static scale type which displays values from 0 to 100%.
	 */
	HUNDRED_PERCENTS,
	/**
	 * Automatic scale type starting at 0.
	 */
	AUTO_FROM_0;
}
