package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.MarkupSegment;

/**
 * Route provider whose routes are AbstractCurve objects built from MarkupSegment pieces. Both
 * methods take the start point first and the end point second, each as x, y, z.
 */
@MireMexInternalAPI
interface CurveRouteProvider extends IRouteProvider<AbstractCurve<MarkupSegment>> {
	
	/**
	 * Creates route between the given two locations
	 * @param x1 the x coordinate of the starting location
	 * @param y1 the y coordinate of the starting location
	 * @param z1 the z coordinate of the starting location
	 * @param x2 the x coordinate of the ending location
	 * @param y2 the y coordinate of the ending location
	 * @param z2 the z coordinate of the ending location
	 * @return the route from the starting location to the 
	 * ending location
	 */
	AbstractCurve<MarkupSegment> createCurve(double x1, double y1, double z1,
			double x2, double y2, double z2);

	/**
	 * Returns the length of the route between the given two locations
	 */
	double curveLength(double x1, double y1, double z1, double x2, double y2, double z2);
	
}
