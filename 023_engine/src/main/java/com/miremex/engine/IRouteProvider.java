package com.miremex.engine;

import java.io.Serializable;

/**
 * Computes the routes agents move along between points, of the given route type.
 */
public interface IRouteProvider<P extends IPathData> extends Serializable {

	/**
	 * Returns the route from source to target; the given route may be reused for it.
	 */
	P getPathData(Point source, Point target, P pathData);

	double getLength(P pathData);

	/**
	 * Returns the position on the route at the given distance before its end.
	 */
	Position getPositionAtOffset(P pathData, double distanceToGo, Position outPosition);

	/**
	 * Returns the length of the route from source to target.
	 */
	double getDistance(Point source, Point target);
}
