package com.miremex.engine;

/**
 * Which cells of discrete space are the neighbors of a cell.
 */
public enum NeighborhoodType {
	/** The four cells sharing a side. */
	NEIGHBORHOOD_EUCLIDEAN,
	/** The eight cells sharing a side or a corner. */
	NEIGHBORHOOD_MOORE
}
