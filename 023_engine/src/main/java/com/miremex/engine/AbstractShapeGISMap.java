package com.miremex.engine;

import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.presentation.Shape3D;

/**
 * The GIS map shape as the agents and spaces placed on it see it (the presentation's ShapeGISMap
 * extends it): projection of geographic coordinates onto the map, and the normalization of
 * latitudes and longitudes.
 */
public abstract class AbstractShapeGISMap extends Shape3D {

	private static final long serialVersionUID = -3571824606419312265L;

	/**
	 * Projects a geographic point onto the map.
	 *
	 * @param lat latitude in degrees
	 * @param lon longitude in degrees
	 * @param result the point to write the map coordinates to (its z stays as it is), or null
	 * @return the point with the map coordinates
	 */
	public abstract Point convertForward(double lat, double lon, Point result);

	/**
	 * The first place found on the map for the request (a place name), or null.
	 */
	public abstract GISPoint searchFirst(String request);

	/**
	 * Whether the geographic point lies inside the area the map projection shows.
	 */
	public abstract boolean projectionContains(double latitude, double longitude);

	/**
	 * The map scale (1 : 1/scale).
	 */
	public abstract double getMapScale();

	/**
	 * Meters on the earth per pixel of the map at its center.
	 */
	public abstract double getMPP();

	/**
	 * The great-circle distance in meters between two geographic points, each given as latitude then
	 * longitude.
	 */
	public abstract double getDistance(double lat1, double lon1, double lat2, double lon2);

	/**
	 * The route provider agents moving on the map follow.
	 */
	public abstract IGISRouteProvider getRouteProvider();

	/**
	 * Brings a longitude into (-180, 180]: 190 gives -170, -190 gives 170; -180 stays -180. NaN
	 * and infinities give 0.
	 */
	public static double normalizeLongitude(double longitude) {
		if (Double.isNaN(longitude) || Double.isInfinite(longitude)) {
			return 0;
		}
		if (longitude == -180) {
			return longitude;
		}
		double result = longitude % 360d;
		if (result < 0d) {
			result += 360d;
		}
		if (result > 180d) {
			result -= 360d;
		}
		return result;
	}

	/**
	 * Clamps a latitude to [-90, 90]; NaN gives 0.
	 */
	public static double clampLatitude(double latitude) {
		return Double.isNaN(latitude) ? 0 : Math.max(-90d, Math.min(90d, latitude));
	}
}
