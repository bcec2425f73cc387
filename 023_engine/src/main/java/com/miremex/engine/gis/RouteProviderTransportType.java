package com.miremex.engine.gis;

/**
 * The kind of traffic a route is looked up for.
 */
public enum RouteProviderTransportType {
	CAR,
	BIKE,
	FOOT,
	RAIL
}
