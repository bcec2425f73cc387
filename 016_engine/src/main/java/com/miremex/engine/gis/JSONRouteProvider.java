/*
 * Shared base for route providers that read routes from JSON, turning a GeoJSON coordinate array
 * into a flat lat/lon route and keeping one JsonFetcher per instance.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.JsonFetcher;

import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@MireMexInternalAPI
public abstract class JSONRouteProvider extends AbstractGISRouteProviderWithCache {
	private static final long serialVersionUID = -4280655951774064734L;
	private final JsonFetcher<JSONObject> jsonCache = new JsonFetcher<JSONObject>();
	/**
	 * Frames the route with the requested endpoints and then drops an endpoint that repeats the
	 * first or last route point; for example, start (1, 2), destination (5, 6) and coordinates
	 * [[2, 1], [6, 5]] give [1, 2, 1, 2, 5, 6, 5, 6], and since both ends overlap this becomes [1,
	 * 2, 5, 6].
	 */
	double[] parseRoute(final double lat1, final double lon1, final double lat, final double lon, final JSONArray coordinates) {
		/*
		 * in a GeoJSON geometry, GIS coordinates are written with the longitude coordinate first,
		 * as opposed to the latitude-first order used in 'GISPoint' coordinates.
		 */
		double[] wholeRoute = new double[coordinates.size() * 2 + 4];
		wholeRoute[0] = lat1;
		wholeRoute[1] = lon1;
		wholeRoute[wholeRoute.length - 2] = lat;
		wholeRoute[wholeRoute.length - 1] = lon;
		for (int i = 0; i < coordinates.size(); i++) {
			final JSONArray coordinate = (JSONArray) coordinates.get(i);
			wholeRoute[i * 2 + 2] = ((Number) coordinate.get(1)).doubleValue();
			wholeRoute[i * 2 + 3] = ((Number) coordinate.get(0)).doubleValue();
		}
		boolean fromPointOverlap = wholeRoute[0] == wholeRoute[2] && wholeRoute[1] == wholeRoute[3];
		boolean toPointOverlap = wholeRoute[wholeRoute.length - 4] == wholeRoute[wholeRoute.length - 2]
				&& wholeRoute[wholeRoute.length - 3] == wholeRoute[wholeRoute.length - 1];
		if (fromPointOverlap || toPointOverlap) {
			wholeRoute = Arrays.copyOfRange(wholeRoute, fromPointOverlap ? 2 : 0,toPointOverlap ? wholeRoute.length - 2 : wholeRoute.length);
		}
		return wholeRoute;
	}

	/**
	 * Returns the same fetcher on every call.
	 */
	JsonFetcher<JSONObject> openDistanceCache() {
		return this.jsonCache;
	}
}
