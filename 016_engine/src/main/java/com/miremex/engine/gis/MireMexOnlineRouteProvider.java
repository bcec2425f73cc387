/*
 * Requests routes and distances from a JSON directions service and builds line-segment curves from
 * the returned coordinates. findRoute and findRouteForPoints go through findCachedRoute, which
 * calls requestRouteJson and also stores the reply's distance in the distance cache. findDistance
 * asks for the distance only, without route points. Built curves are rescaled so that their total
 * length matches the distance from getDistance. Cache identifiers combine the transport type and
 * the routing method, so each combination keeps separate entries.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.XorBase64Encoder;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.util.Optional;
import java.util.OptionalDouble;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@MireMexInternalAPI
public class MireMexOnlineRouteProvider extends JSONRouteProvider {

	private static final long serialVersionUID = 9212902945011047886L;

	private RoutingMethod routingMethod;
	private RouteProviderTransportType transportType;

	/**
	 * Prefix of the route cache identifiers.
	 */
	public static final String miremexRouteCache = "MireMexRouteCache";	

	public MireMexOnlineRouteProvider(RoutingMethod routingMethod, RouteProviderTransportType transportType) {
		this.routingMethod = routingMethod;
		this.transportType = transportType;
	}

	/**
	 * @param precisionInMeters precision the found routes are simplified to (0: all points)
	 */
	public MireMexOnlineRouteProvider(RoutingMethod routingMethod, RouteProviderTransportType transportType, int precisionInMeters) {
		this(routingMethod, transportType);
		setPrecisionInMeters(precisionInMeters);
	}

	@Override
	Optional<Curve<GISMarkupSegment>> findRoute(double lat1, double lon1,
			double lat2, double lon2) {
		Optional<double[]> route = findCachedRoute(new double[]{lat1, lon1, lat2, lon2});
		// Each segment is rescaled against the distance between the requested start and end.
		return route.map(points -> scaleToDistance(lat1, lon1, lat2, lon2,
				buildCurve(points)));
	}

	@Override
	Optional<Curve<GISMarkupSegment>> findRouteForPoints(
			double... lonsAndLats) {
		return findCachedRoute(lonsAndLats).map(points -> {
			Curve<GISMarkupSegment> route = buildCurve(points);
			// Scaling uses the first and last coordinate pairs, so it needs at least four values.
			// A shorter or null array returns the unscaled curve.
			if (lonsAndLats != null && lonsAndLats.length >= 4) {
				return scaleToDistance(lonsAndLats[0], lonsAndLats[1],
						lonsAndLats[lonsAndLats.length - 2], lonsAndLats[lonsAndLats.length - 1],
						route);
			}
			return route;
		});
	}

	/**
	 * Transform array of `[x1 y1 x2 y2 ... xn yn]` into a `Curve<GISMarkupSegment>` instance.
	 * 
	 * @param points Value of `null` is converted to empty curve. When number of elements is &lt; 4 curve is empty
	 * @return curve through the given points
	 */
	private Curve<GISMarkupSegment> buildCurve(final double[] points) {
		Curve<GISMarkupSegment> route = new Curve<>();
		if (points != null && points.length >= 4) {
			for (int i = 0; i < points.length - 2; i += 2) {
				route.addSegment(new GISMarkupSegmentLine(points[i],     points[i+1],
						points[i+2], points[i+3]));
				
			}
		}
		route.initialize();
		return route;
	}
	
	/**
	 * Multiplies every segment length by distance / curve length. For example, a distance of 1200
	 * on a curve of length 1000 scales each segment by 1.2. A failure or a non-finite ratio, such
	 * as with an empty curve, returns the curve unchanged.
	 */
	private Curve<GISMarkupSegment> scaleToDistance(double lat1, double lon1,
			double lat2, double lon2, Curve<GISMarkupSegment> route) {
		double coeff;
		try {
			coeff = getDistance(lat1, lon1, lat2, lon2) / route.length();
		} catch (RuntimeException e) {
			return route;
		}
		if (!Double.isFinite(coeff)) {
			return route;
		}
		Curve<GISMarkupSegment> collScaled = new Curve<>();
		for (GISMarkupSegment seg : route) {
			collScaled.addSegment(new GISMarkupSegmentLine(seg, seg.length() * coeff));
		}
		collScaled.initialize();
		return collScaled;
	}

	/**
	 * Unlisted transport types give null, which the request format prints as "null".
	 */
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
			return null;
		}
	}

	@Override
	Optional<double[]> findCachedRoute(final double[] points) {
		// The route cache key holds all the points, so requests with different intermediate
		// points get separate entries.
		final double [] v = points.clone();

		// The cloned array is the cache key, while the original array builds the request. A null
		// reply makes the compute step return null.
		Optional<double[]> r = getRouteCacheStore().getOrCompute(v, () -> {
			Optional<JSONObject> jo = requestRouteJson(points, false);
			if (jo == null) return null;
			if (jo.isPresent()) {
				try {
					OptionalDouble distance = parseDistance(jo.get());
					if (distance.isPresent()) {
						getDistanceCacheStore().store(points, 
								new double[] {System.currentTimeMillis(), distance.getAsDouble()});
					}

					// The coordinates are read from paths[0].points.coordinates. A missing or
					// mistyped field throws, the exception is caught, and the result is empty.
					JSONObject o = (JSONObject)((JSONArray)jo.get().get("paths")).get(0);
					o = (JSONObject)o.get("points");
					JSONArray ja = (JSONArray) o.get("coordinates");
					
					if (ja != null && !ja.isEmpty()) {
						// The requested start and end pairs are passed along with the returned
						// coordinates.
						return Optional.of(parseRoute(points[0], points[1], points[points.length - 2], points[points.length - 1], ja));
					}
				} catch (Exception e) {
				}

			}
			return Optional.empty();
		});
		return r;
	}

	@Override
	@MireMexInternalAPI
	public String getRouteCacheId() {
		return miremexRouteCache + transportType.toString() + routingMethod.toString();
	}

	@Override
	@MireMexInternalAPI
	String getDistanceCacheId() {
		return miremexRouteCache + transportType.toString() + routingMethod.toString() + "distance";
	}

	@Override
	OptionalDouble findDistance(double lat1, double lon1, double lat2,
			double lon2) {
		final double points[] = new double[] {lat1, lon1, lat2, lon2};

		return getDistanceCacheStore().getOrCompute(points, () -> {
			Optional<JSONObject> jo = requestRouteJson(points, true);
			if (jo == null) return null;		
			return jo.isPresent() ? parseDistance(jo.get()) : OptionalDouble.empty();
		});
	}

	/**
	 * Each pair is written with %s as "point=lat,lon", which uses Double.toString and so always
	 * has a dot decimal. Pairs are joined with '&'. Distance requests add calc_points=0. The whole
	 * query is encoded and sent as the hash parameter to the server set by the
	 * miremex.directionsServer property or the default, with a 15000 timeout.
	 */
	private Optional<JSONObject> requestRouteJson(final double[] points, boolean isDistanceRequest) {
		try (NetworkConnectionHandler h = 
				NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
			StringBuffer params = new StringBuffer();
			for (int i = 0; i < points.length; i+=2) {
				if (params.length() > 0) params.append('&');
				params.append(String.format("point=%s,%s", points[i], points[i+1]));	
			}
			String point_requested = (isDistanceRequest ? "&calc_points=0" : "");
			String doRequest = System.getProperty("miremex.directionsServer", "https://directions.example/") + "?hash=" + XorBase64Encoder.encode(String.format(params 
					+ point_requested + "&vehicle=%s&weighting=%s&points_encoded=0&instructions=0", getVehicleName(),
					(routingMethod == RoutingMethod.FASTEST) ? "fastest" : "shortest"
					));
			return openDistanceCache().fetch(doRequest, 15000);
		} 
	}

	/**
	 * Reads paths[0].distance as a number. A missing path or a non-numeric value gives an empty
	 * result.
	 */
	private OptionalDouble parseDistance(JSONObject distanceReply) {
		try {
			return OptionalDouble.of(((Number)((JSONObject)((JSONArray)distanceReply.get("paths")).get(0)).get("distance")).doubleValue());
		} catch (Exception e) {
			return OptionalDouble.empty();
		}
	}	
}
