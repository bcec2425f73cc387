package com.miremex.libraries.processmodeling;

/**
 * Where a block puts the agents it creates or takes in.
 */
public enum InitialLocationType
{
	LOCATION_NOT_SPECIFIED,
	LOCATION_XYZ,
	LOCATION_LATLON,
	LOCATION_NODE,
	LOCATION_ATTRACTOR,
	LOCATION_GEO_PLACE
}
