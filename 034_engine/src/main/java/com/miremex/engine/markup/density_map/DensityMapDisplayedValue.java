package com.miremex.engine.markup.density_map;

/**
 *  Statistic to represent a region or an edge with in the Density Map.
 */
public enum DensityMapDisplayedValue {
	/**
	 * Average value of entity count.
	 */
	DENSITY_VALUE_MEAN,
	/**
	 * Maximum value of entity count.
	 */
	DENSITY_VALUE_MAX;
}
