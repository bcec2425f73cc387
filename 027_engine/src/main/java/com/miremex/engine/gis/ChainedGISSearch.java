package com.miremex.engine.gis;

import java.util.List;

/**
 * A search that wraps another one; by itself it hands every query to the wrapped search.
 */
public class ChainedGISSearch implements IGISSearch {

	protected final IGISSearch base;

	public ChainedGISSearch(IGISSearch base) {
		this.base = base;
	}

	@Override
	public GISResult<List<GISMarkupDescriptor>> get(String address, boolean useBoundingBox, boolean flexible,
			double nwLat, double nwLon, double seLat, double seLon, boolean updateCache) {
		return base.get(address, useBoundingBox, flexible, nwLat, nwLon, seLat, seLon, updateCache);
	}
}
