/*
 * Gets routes from an online routing service that answers in JSON and turns them into curves of
 * line segments. getCurve handles two points and getPathData any number of waypoints, and both
 * call calculateRoute. On a cache miss, calculateRoute builds a query from every point, the
 * vehicle and the routing method, encodes it into a single hash parameter and reads the path
 * coordinates from the reply. The cache id combines transport type and routing method, so each
 * combination has its own cache.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.encoding.RequestEncoder;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.util.Optional;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Route provider using an online routing service
 */
@MireMexInternalAPI
public class MireMexOnlineRouteProvider extends JSONRouteProvider {

	private static final long serialVersionUID = 9212902945011047886L;

	private RoutingMethod rm;
	private RouteProviderTransportType transportType;

	private static final String cacheNamePrefix = "MireMexRouteCache";

	/**
	 * Creates MireMexOnlineRouteProvider with specified name, routing method and transport type
	 *
	 * @param presentable presentable parent
	 * @param name name of the route provider
	 * @param routingMethod routing method used for routing
	 * @param transportType transport type used for routing
	 */
	public MireMexOnlineRouteProvider(Presentable presentable, String name, RoutingMethod routingMethod, RouteProviderTransportType transportType) {
		super(presentable, name);
		this.rm = routingMethod;
		this.transportType = transportType;
	}

	@Override
	Curve<GISMarkupSegment> getCurve(double x1, double y1, double x2, double y2) {
		Curve<GISMarkupSegment> curve = new Curve<>();
		double[] coords = calculateRoute(new double[] { x1, y1, x2, y2 });
		if (coords != null && coords.length >= 4) {
			// Each neighbouring pair of points becomes one segment; an empty curve is returned
			// without initialize.
			for (int i = 0; i < coords.length - 2; i = i + 2) {
				curve.addSegment(new GISMarkupSegmentLine(coords[i], coords[i + 1], coords[i + 2], coords[i + 3]));
			}
		}
		if (curve.getSegmentCount() == 0) {
			return curve;
		}
		curve.initialize();
		return curve;
	}

	@Override
	public Curve<GISMarkupSegment> getPathData(double... coords) {
		Curve<GISMarkupSegment> curve = new Curve<>();
		// The caller's points are passed on unchanged, so the route runs through every waypoint in
		// order.
		double[] crds = calculateRoute(coords);
		if (crds != null && crds.length >= 4) {
			for (int i = 0; i < crds.length - 2; i = i + 2) {
				curve.addSegment(new GISMarkupSegmentLine(crds[i], crds[i + 1], crds[i + 2], crds[i + 3]));
			}
		}
		if (curve.getSegmentCount() == 0) {
			return curve;
		}
		curve.initialize();
		return curve;
	}

	private String getVehicleName() {
		switch (transportType) {
			case CAR:
				return "car";
			case BIKE:
				return "bike";
			case FOOT:
				return "foot";
			case RAIL:
				return "rail";
			default:
				// Any other transport type gets no vehicle name.
				return null;
		}
	}

	@Override
	double[] calculateRoute(double[] coords) {
		// The cache key holds every point, so requests with other waypoints get their own cached
		// route.
		final double[] fr = coords.clone();
		return getRouteCache().getOrCalculate(fr, () -> {
			StringBuffer request = new StringBuffer();
			for(int i = 0; i < coords.length; i = i + 2) {
				if (request.length() > 0) {
					request.append('&');
				}
				// %s writes each double with Double.toString, so the point text doesn't depend on
				// the locale, for example point=1.5,2.0.
				request.append(String.format("point=%s,%s", coords[i], coords[i+1]));
			}

			try (NetworkConnectionHandler status = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
				String requestURL = "http://route.routing.example/?hash=" + RequestEncoder.encode(
						String.format(request + "&vehicle=%s&weighting=%s&points_encoded=0&instructions=0", getVehicleName(), rm == RoutingMethod.FASTEST ? "fastest" : "shortest")
				);
				// Waits up to 15000 ms for the reply. A null reply makes the lambda return null,
				// and an empty Optional makes it return empty.
				final Optional<JSONObject> json = getJSONRequester().requestJSON(requestURL, 15000);
				if(json != null) {
					if(json.isPresent()) {
						try {
							// Reads paths[0].points.coordinates. A missing key or an unexpected
							// type throws and yields an empty result, as does an empty coordinate
							// list.
							final JSONArray coordinates = (JSONArray)((JSONObject)((JSONObject)((JSONArray) json.get().get("paths")).get(0)).get("points")).get("coordinates");
							if (coordinates != null && !coordinates.isEmpty()) {
								// The requested start and end points are passed to
								// toCoordinateArray together with the coordinates from the
								// service.
								return Optional.of(toCoordinateArray(coords[0], coords[1], coords[coords.length-2], coords[coords.length-1], coordinates));
							}
						} catch (Exception ex) {
							//just skip it.
							return Optional.empty();
						}
						return Optional.empty();
					} else {
						return Optional.empty();
					}
				}
				else {
					return null;
				}
			}
		});
	}

	@MireMexInternalAPI
	@Override
	public String getCacheId() {
		// Both transport type and routing method are part of the id, so, for example, fastest and
		// shortest car routes never share cached results.
		return new StringBuilder(cacheNamePrefix).append(transportType.toString()).append(rm.toString()).toString();
	}

}
