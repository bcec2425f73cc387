/*
 * Declares a continuous environment space: sizing it flat or with a z height, reading its extents,
 * and drawing a random point in it.
 */
package com.miremex.engine;

/**
 * Extension of an environment with continuous space.
 */
public interface ExtEnvironmentContinuous extends ExtEnvironmentWithMetrics, ExtEnvironmentWithLayout, ExtWithSpaceType {

	void setupSpace(double x, double y);

	void setupSpace(double x, double y, double zHeight);

	double spaceWidth();

	double spaceHeight();

	double spaceZHeight();

	Point randomPointOfSpace();

}
