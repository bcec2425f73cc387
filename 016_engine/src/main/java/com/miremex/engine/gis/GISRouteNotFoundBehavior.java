package com.miremex.engine.gis;

/**
 * What a route provider does when it finds no route between two points.
 */
public enum GISRouteNotFoundBehavior {
	/** Take the straight line between the points as the route. */
	CREATE_STRAIGHT_ROUTE,
	/** Report an error. */
	THROW_ERROR
}
