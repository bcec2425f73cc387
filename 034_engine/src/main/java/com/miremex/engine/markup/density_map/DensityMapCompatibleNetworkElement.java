package com.miremex.engine.markup.density_map;

import com.miremex.engine.AreaUnits;

import java.awt.Paint;

/**
 * A network element (node or path) whose density a network-based Density Map tracks and shows by
 * coloring the element.
 */
public interface DensityMapCompatibleNetworkElement {

	/**
	 * The space the element offers to agents, in the length units of the given area units, raised
	 * to the element's number of dimensions (a length, an area or a volume).
	 */
	NDimensionalSpatialMetric getDensitySpatialMetric(AreaUnits units);

	/**
	 * Colors the element by its density; {@code null} removes the density color.
	 */
	void setDensityMapColor(Paint color);

	/**
	 * A size of the given number of dimensions (1: length, 2: area, 3: volume).
	 */
	record NDimensionalSpatialMetric(int nDimensions, double value) {
		/**
		 * Of an element that offers no space: agents on it add nothing to its density.
		 */
		public static final NDimensionalSpatialMetric NO_METRIC = new NDimensionalSpatialMetric(0, Double.POSITIVE_INFINITY);
	}
}
