package com.miremex.engine.gis;

import java.util.List;

/**
 * Instance of this class can be used to search locations on map by query, see
 * {@link IGeographicSearch#search(String, double, double, double, double, boolean)}
 */
public interface IGeographicSearch<T, P extends T, R extends T> {

	/**
	 * @param query
	 *            query string
	 * @return result set or null
	 */
	List<T> search(String query, boolean waitForFinish);

	/**
	 * @param query
	 *            query string
	 * @return result set or null
	 */
	List<T> search(String query, boolean load, double w, double n, double e, double s);

	/**
	 * Search implementation
	 *
	 * @param query
	 *            query to perform
	 * @param north
	 *            top border
	 * @param west
	 *            left border
	 * @param south
	 *            bottom border
	 * @param east
	 *            right border
	 * @return result set or null
	 */
	List<P> search(String query, double north, double west, double south, double east, boolean load);

	
	/**
	 * Search implementation
	 *
	 * @param query
	 *            query to perform
	 * @param north
	 *            top border
	 * @param west
	 *            left border
	 * @param south
	 *            bottom border
	 * @param east
	 *            right border
	 * @return result set or null
	 */
	List<R> searchRegion(String query, double north, double west, double south, double east, boolean load);

}
