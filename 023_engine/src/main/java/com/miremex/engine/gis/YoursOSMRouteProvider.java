/*
 * Computes routes between two latitude/longitude points by asking the yournavigation.org routing
 * service for GeoJSON, using the travel mode and the shortest-or-fastest choice given to the
 * constructor. Fetched point arrays go into the inherited route cache, keyed by the four
 * coordinates, so buildCurve and getDistance for the same endpoints share one request. buildCurve
 * turns the points into line segments, and getDistance sums great-circle legs in meters.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Provides an OSM route by yournavigation.org network service
 * 
 */
@MireMexInternalAPI
public class YoursOSMRouteProvider extends JSONRouteProvider {
	private static final String CACHE_ID_PREFIX = "YoursOSMCache";

	/**
	 * Selects the v parameter of the request and forms part of the cache id.
	 */
	private final RouteProviderTransportType transportType;


	private static final long serialVersionUID = 9162402779658487890L;
	private final RoutingMethod routingMethod;

	/**
	 * Creates the route provider
	 * 
	 * @param owner
	 *            owner of this provider
	 * @param transportType
	 *            transport type
	 * @param routingMethod
	 *            routing method
	 */
	public YoursOSMRouteProvider(Presentable owner, String parentProvider, RouteProviderTransportType transportType, RoutingMethod routingMethod) {
		super(owner, parentProvider);
		this.transportType = transportType;
		this.routingMethod = routingMethod;
	}

	/**
	 * Consecutive points become segments, so n points give n - 1 segments; an array of 6 values (3
	 * points) runs the loop at i 0 and 2. Fewer than two points returns an empty curve that is not
	 * initialized.
	 */
	@Override
	Curve buildCurve(double flat, double flon, double tlat, double tlon) {

		final Curve result = new Curve();

		double[] c = fetchRoutePoints(flat, flon, tlat, tlon);

		if (c != null && c.length >= 4) {
			for (int i = 0; i < c.length - 2; i += 2) {
				GISMarkupSegmentLine segment = new GISMarkupSegmentLine(c[i], c[i + 1], c[i + 2], c[i + 3]);
				result.addSegment(segment);
			}
		}

		if (result.getSegmentCount() == 0) {
			return result;
		}

		result.initialize();

		return result;
	}

	/**
	 * Sums the great-circle distance of each leg between consecutive points and converts radians
	 * to meters; an empty result gives 0.
	 */
	@Override
	public double getDistance(double flat, double flon, double tlat, double tlon) {
		double[] coords = fetchRoutePoints(flat, flon, tlat, tlon);

		double distance = 0;

		for (int i = 0; i < coords.length / 2 - 1; i++) {
			distance += EngineUtils.greatCircleDistance(coords[2 * i], coords[2 * i + 1], coords[2 * i + 2], coords[2 * i + 3]);
		}

		return EngineUtils.radiansToMeters(distance); // returns meters
	}

	/**
	 * Returns the flat coordinate array for the route, fetching it with a 20 second limit only on
	 * a cache miss. A null response is not cached, so the next call asks again. A reply with no
	 * coordinates is cached and returned as an empty array.
	 */
	private double[] fetchRoutePoints(double flat, double flon, double tlat, double tlon) {
		double[] result = null;
		double[] args = new double[] { flat, flon, tlat, tlon };

		result = (double[]) getRouteCache().get(args);

		if (result == null) {
			try (NetworkConnectionHandler handler = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
				result = new double[] {};
				JSONObject json = (JSONObject) getJsonLoader().load(
						String.format("http://www.yournavigation.org/api/1.0/gosmore.php?format=geojson&flat=%s&flon=%s&tlat=%s&tlon=%s&v=%s&fast=%s",
								flat, flon, tlat, tlon, getTransportMode(), getRoutingFlag()), 20000);
				if (json != null) {
					JSONArray arr = (JSONArray) json.get("coordinates");
					if (arr != null && arr.size() != 0) {
						result = parseCoordinates(flat, flon, tlat, tlon, result, arr);
					}

					// saving the result
					getRouteCache().put(args, result);
				}
			}
		}

		return result;

	}

	/**
	 * Value of the fast parameter: 0 for the shortest route, 1 otherwise.
	 */
	private Object getRoutingFlag() {
		return this.routingMethod == RoutingMethod.SHORTEST ? "0" : "1";
	}

	/**
	 * Maps the transport type to the service's v parameter, falling back to motorcar for any other
	 * type.
	 */
	private String getTransportMode() {
		switch (this.transportType) {
		case CAR:
			return "motorcar";
		case BIKE:
			return "bicycle";
		case FOOT:
			return "foot";
		default:
			return "motorcar";
		}
	}

	/**
	 * Combines transport type and routing method so each combination keeps its own route cache.
	 */
	@MireMexInternalAPI
	@Override
	public String getCacheId() {
		return CACHE_ID_PREFIX + transportType.toString() + routingMethod.toString();
	}

}
