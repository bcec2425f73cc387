package com.miremex.engine.gis;

import java.util.List;

/**
 * Looks up places by address.
 */
public interface IGISSearch {

	/**
	 * @param address the text to look for
	 * @param useBoundingBox whether to look only inside the box from (nwLat, nwLon) to (seLat, seLon)
	 * @param flexible whether approximate matches count
	 * @param updateCache whether to ask the source again instead of a cached answer
	 * @return the places found, empty when none, or an error when the source failed
	 */
	GISResult<List<GISMarkupDescriptor>> get(String address, boolean useBoundingBox, boolean flexible,
			double nwLat, double nwLon, double seLat, double seLon, boolean updateCache);
}
