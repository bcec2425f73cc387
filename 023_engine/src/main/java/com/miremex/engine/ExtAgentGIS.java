/*
 * Places the agent on a GIS map by latitude and longitude. It adds route-based distance and
 * nearest-agent queries, and jumps and moves to map entities named by strings.
 */
package com.miremex.engine;

/**
 * Extension of an agent on a GIS map.
 */
public interface ExtAgentGIS extends ExtAgentWithSpatialMetrics, ExtWithSpaceType {

	double getLat();

	double getLon();

	double getTargetLat();

	double getTargetLon();

	double getGISHeading();

	AbstractShapeGISMap getGISMap();


	double distanceTo(Point lonLat);

	double distanceTo(Point lonLat, LengthUnits units);


	double distanceByRoute(Agent target);

	<T extends Agent> T getNearestAgentByRoute(Iterable<T> agents);


	void jumpTo(String gisEntity);

	void moveTo(String gisEntity);



}
