/*
 * Gives network, layout and neighborhood enum values short names to any class that implements this
 * interface. Each constant is the enum value itself, so a short name and its enum-qualified name
 * compare equal with ==.
 */
package com.miremex.engine;

/**
 * Constant holder for environments: network types, layout types and neighborhood types by
 * simple name, e.g. NETWORK_RANDOM instead of NetworkType.NETWORK_RANDOM.
 */
public interface EnvironmentConstants {

	/**
	 * Only the six network types listed here get short names; a new NetworkType value needs its
	 * own line to be reachable this way.
	 */
	NetworkType NETWORK_USER_DEFINED = NetworkType.NETWORK_USER_DEFINED;
	NetworkType NETWORK_RANDOM = NetworkType.NETWORK_RANDOM;
	NetworkType NETWORK_ALL_IN_RANGE = NetworkType.NETWORK_ALL_IN_RANGE;
	NetworkType NETWORK_RING_LATTICE = NetworkType.NETWORK_RING_LATTICE;
	NetworkType NETWORK_SMALL_WORLD = NetworkType.NETWORK_SMALL_WORLD;
	NetworkType NETWORK_SCALE_FREE = NetworkType.NETWORK_SCALE_FREE;

	/**
	 * The five layout types, each the same object as its LayoutType value.
	 */
	LayoutType LAYOUT_USER_DEFINED = LayoutType.LAYOUT_USER_DEFINED;
	LayoutType LAYOUT_RANDOM = LayoutType.LAYOUT_RANDOM;
	LayoutType LAYOUT_ARRANGED = LayoutType.LAYOUT_ARRANGED;
	LayoutType LAYOUT_RING = LayoutType.LAYOUT_RING;
	LayoutType LAYOUT_SPRING_MASS = LayoutType.LAYOUT_SPRING_MASS;

	/**
	 * The two neighborhood types, each the same object as its NeighborhoodType value.
	 */
	NeighborhoodType NEIGHBORHOOD_EUCLIDEAN = NeighborhoodType.NEIGHBORHOOD_EUCLIDEAN;
	NeighborhoodType NEIGHBORHOOD_MOORE = NeighborhoodType.NEIGHBORHOOD_MOORE;
}
