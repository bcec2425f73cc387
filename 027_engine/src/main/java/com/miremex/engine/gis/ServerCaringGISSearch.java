package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

/**
 * Wrapper for {@code IGISSearch} that performs backoff operation in case of job errors
 */
@MireMexInternalAPI
public class ServerCaringGISSearch extends ChainedGISSearch {

	private final FailureBackoff backoff;

	public ServerCaringGISSearch(IGISSearch base, long backoffDurationMs) {
		super(base);
		backoff = new FailureBackoff(backoffDurationMs);
	}

	@Override
	public GISResult<List<GISMarkupDescriptor>> get(String address, boolean useBoundingBox, boolean flexible, double nwLat, double nwLon, double seLat, double seLon, boolean updateCache) {
		// backoff operation in case of errors.
		if (!backoff.isAvailable()) {
			// While the backoff window is open the base search is skipped entirely and callers get
			// an error result, not an empty one.
			return GISResult.error();
		}
		// Every result goes through recordResult, so an error from the base search opens a new
		// backoff window.
		return backoff.recordResult(base.get(address, useBoundingBox, flexible, nwLat, nwLon, seLat, seLon, updateCache));
	}

}
