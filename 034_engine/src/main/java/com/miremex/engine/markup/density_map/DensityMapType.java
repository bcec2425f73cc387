package com.miremex.engine.markup.density_map;

/**
 * Types of statistics collected for the Density Map.
 */
public enum DensityMapType {
	/**
	 * Number of transporters per network paths and nodes.
	 */
	TRANSPORTER,
	/**
	 * Number of pedestrians per area.
	 */
	PEDESTRIAN,
	/**
	 * Number of items on conveyors per path.
	 */
	CONVEYOR,
	/**
	 * Number of railway wagons per track.
	 */
	RAILROAD;
}
