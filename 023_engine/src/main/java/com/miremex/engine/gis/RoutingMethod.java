package com.miremex.engine.gis;

/**
 * What a route provider minimises.
 */
public enum RoutingMethod {
	FASTEST,
	SHORTEST
}
