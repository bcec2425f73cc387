package com.miremex.engine;

/**
 * Extension of an environment on a GIS map.
 */
public interface ExtEnvironmentGIS extends ExtEnvironmentWithMetrics, ExtWithSpaceType {

	void setupSpace(AbstractShapeGISMap map);

	AbstractShapeGISMap getGISMap();

}
