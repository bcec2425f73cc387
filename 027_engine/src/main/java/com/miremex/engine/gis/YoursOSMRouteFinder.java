/*
 * Finds routes and route lengths by sending the start and end points of a coordinate array to a
 * remote routing service, together with a vehicle profile and a fastest/shortest flag, and reading
 * its GeoJSON reply. getRoute and getDistance both use fetchRoute and parseDistance. getRoute also
 * flattens the route geometry into a lat/lon array and records the distance through storeDistance.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.geoutil.JsonHttpFetcher;
import com.miremex.engine.internal.network.NetworkActivityMonitorProvider;
import com.miremex.engine.internal.network.NetworkConnectionHandler;

import java.util.Arrays;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/***
 * Searches through OSM providers by external API calls
 */
@MireMexInternalAPI
public class YoursOSMRouteFinder extends AbstractGISRouteFinder {

	private final RouteProviderTransportType transportType;
	private final RoutingMethod routingMethod;
	private final JsonHttpFetcher<JSONObject> fetcher = new JsonHttpFetcher<>();

	public YoursOSMRouteFinder(RouteProviderTransportType transportType, RoutingMethod routingMethod){
		this.transportType = transportType;
		this.routingMethod = routingMethod;
	}

	@Override
	public GISResult<double[]> getRoute(double[] coords) {
		final GISResult<JSONObject> json = fetchRoute(coords);

		if (json.isError()) {
			return GISResult.error();
		} else if (json.isPresent()) {
			JSONArray coordinates = (JSONArray) json.get().get("coordinates");
			GISResultDouble distance = parseDistance(json.get());
			if (coordinates != null && !coordinates.isEmpty() && distance.isPresent()) {
				storeDistance(coords, distance);
				return GISResult.of(buildCoordinates(coords[0], coords[1], coords[coords.length - 2],
						coords[coords.length - 1], coordinates, distance.getAsDouble()));
			}
		}
		// Reached when the reply lacks coordinates or a parsable distance: an empty distance is
		// recorded and an empty route is returned, while errors return earlier without recording
		// anything.
		storeDistance(coords, GISResultDouble.empty());
		return GISResult.empty();
	}

	private String routingParam() {
		// Any method other than SHORTEST, including null, asks for the fastest route.
		return routingMethod == RoutingMethod.SHORTEST ? "0" : "1"; //0=shortest, 1=fastest
	}

	private String vehicleProfile() {
		switch (transportType) {
			case CAR: return "motorcar";
			case BIKE: return "bicycle";
			case FOOT: return "foot";
			default: return "motorcar"; //as fallback
		}
	}

	@Override
	public GISResultDouble getDistance(double[] coords) {
		/* ROUTING using YourNavigation external service
		 * return calculated route distance
		 * */

		// parameters: format=geojson, flat, flon, tlat, tlon, v=[motorcar|bicycle|foot], fast=[0|1]
		return fetchRoute(coords).flatMapToDouble(YoursOSMRouteFinder::parseDistance);
	}

	private static GISResultDouble parseDistance(JSONObject json) {
		try {
			// Distance arrives as a kilometre string under properties, so "2.5" becomes 2500
			// meters; a missing field or a bad number yields an empty result.
			return GISResultDouble.of(Double.valueOf((String) ((JSONObject) json.get("properties")).get("distance"))* 1000);
			// parse the result for route distance expressed in meters
		} catch (Exception e) {
			return GISResultDouble.empty();
		}
	}

	private GISResult<JSONObject> fetchRoute(double[] coords) {
		// Only the first and last lat/lon pairs are sent, and any points between them are ignored.
		final double lat0 = coords[0];
		final double lon0=coords[1];
		final double lat1=coords[coords.length-2];
		final double lon1=coords[coords.length-1];

		try (NetworkConnectionHandler handler = NetworkActivityMonitorProvider.get().createNetworkConnectionStatusMonitor()) {
			// http://www.yournavigation.org/api/1.0/gosmore.php: Gosmore route service
			return fetcher.fetch(String.format("http://www.yournavigation.org/api/1.0/gosmore.php?format=geojson&flat=%s&flon=%s&tlat=%s&tlon=%s&v=%s&fast=%s",
					lat0, lon0, lat1, lon1, vehicleProfile(), routingParam()),
					20000); // 20 seconds read timeout
		}
	}

	private static double[] buildCoordinates(double lat0, double lon0, double lat1, double lon1, JSONArray coordinates, double distance) {
		// For 3 route points, number is 10 and the array has 11 slots: the start at 0-1, the route
		// at 2-7, the end at 8-9 and the distance at 10. GeoJSON stores lon first, so the indexes
		// are swapped when copying.
		int number = coordinates.size()*2 + 4; // two values per route point plus start and end points
		double[] result = new double[number+1];
		result[0] = lat0;
		result[1] = lon0;
		result[result.length-3] = lat1;
		result[result.length-2] = lon1;

		for (int i = 0; i < coordinates.size(); i++) {
			JSONArray point = (JSONArray) coordinates.get(i);
			result[2+i*2] = ((Number) point.get(1)).doubleValue();
			result[3+i*2] = ((Number) point.get(0)).doubleValue();
		}

		boolean dup1 = result[0] == result[2] && result[1] == result[3];
		boolean dup2 = result[result.length-5] == result[result.length-3] && result[result.length-4] == result[result.length-2];

		// A duplicated start drops the first pair. A duplicated end drops the last two slots, so
		// the last route point serves as the end and the former end-latitude slot takes the
		// distance.
		if (dup1 || dup2) {
			result = Arrays.copyOfRange(result, dup1 ? 2 : 0, dup2 ? result.length - 2 : result.length);
		}
		// the last element holds the route distance
		result[result.length - 1] = distance;
		return result;
	}
}
