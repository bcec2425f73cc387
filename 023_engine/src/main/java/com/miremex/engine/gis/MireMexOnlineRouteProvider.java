/*
 * Gets routes from an online JSON routing service, either between two points or through a chain of
 * checkpoints, and turns them into line-segment curves or route lengths. Every public method goes
 * through requestRoute. requestRoute checks the inherited cache; on a miss it builds a query of
 * points, vehicle and weighting, encodes it with hashQuery into the URL, loads the JSON through
 * the route cache and parses the first path's coordinates. Cache ids combine transport type and
 * routing method.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@MireMexInternalAPI
public class MireMexOnlineRouteProvider extends JSONRouteProvider
{
	private static final long serialVersionUID = 9212902945011047886L;

	private RoutingMethod routingMethod;
	private RouteProviderTransportType transportType;

	private static final String cacheName = "MireMexRouteCache";	//$NON-NLS-1$
	public MireMexOnlineRouteProvider(Presentable model, String name, RoutingMethod method, RouteProviderTransportType transportType)
	{
		super(model, name);
		this.routingMethod = method;
		this.transportType = transportType;
	}
	@Override
	Curve computeRoute(double lonFrom, double latFrom, double lonTo, double latTo)
	{
		Curve curve = new Curve();
		double[] polyLines = requestRoute(new double[]{lonFrom, latFrom, lonTo, latTo});

		if (polyLines != null && polyLines.length >= 4)
		{
			for (int i = 0; i < polyLines.length-2; i+=2)
			{
				GISMarkupSegmentLine segment = new GISMarkupSegmentLine(polyLines[i], polyLines[i+1], polyLines[i+2], polyLines[i+3]);
				curve.addSegment(segment);
			}
		}
		if (curve.getSegmentCount() == 0)
		{
			return curve;
		}

		curve.initialize();
		return curve;
	}

	/**
	 * Points come as longitude/latitude pairs in visiting order; for example, 6 values route
	 * through a middle point. Consecutive reply points become segments, and fewer than 4 values
	 * give an empty, uninitialized curve.
	 */
	@Override
	public Curve<GISMarkupSegment> getPathData(double... points)
	{
		Curve curve = new Curve();
		double[] polyLines = requestRoute(points);

		if (polyLines != null && polyLines.length >= 4)
		{
			for (int i = 0; i < polyLines.length-2; i+=2)
			{
				GISMarkupSegmentLine segment = new GISMarkupSegmentLine(polyLines[i], polyLines[i+1], polyLines[i+2], polyLines[i+3]);
				curve.addSegment(segment);
			}
		}
		if (curve.getSegmentCount() == 0)
		{
			return curve;
		}

		curve.initialize();
		return curve;
	}

	@Override
	public double getDistance(double lonFrom, double latFrom, double lonTo, double latTo)
	{
		double[] polyLines = requestRoute(new double[]{lonFrom, latFrom, lonTo, latTo});

		double distanceInRadians = 0;
		// requestRoute yields an empty array rather than null when no route was found, so fewer
		// than 4 values falls back to the straight great-circle distance.
		if (polyLines.length >= 4)
		{
			for (int i = 0; i < polyLines.length/2-1; i++)
			{
				distanceInRadians += EngineUtils.greatCircleDistance(polyLines[i*2],
						polyLines[i*2+1], polyLines[i*2+2], polyLines[i*2+3]);
			}
		}
		else
		{
			distanceInRadians = EngineUtils.greatCircleDistance(lonFrom,
					latFrom, lonTo, latTo);
		}
		return EngineUtils.radiansToMeters(distanceInRadians);

	}

	private String getVehicleType()
	{
		switch (transportType)
		{
		case CAR:
			return "";	//$NON-NLS-1$
		case BIKE:
			return "bike";	//$NON-NLS-1$
		case FOOT:
			return "foot";	//$NON-NLS-1$
		case RAIL:
			return "rail";	//$NON-NLS-1$
		// Any other transport type gives null, which String.format writes as the text null.
		default:
			return null;
		}
	}
	private double[] requestRoute(double[] checkPoints)
	{
		StringBuffer queryBuffer = null;
		double[] result = null;
		// Cloned so later changes to the caller's array cannot alter the stored key.
		double[] cacheKey = checkPoints.clone();
		if ((result = (double[]) getCache().get(cacheKey)) == null)
		{

			queryBuffer = new StringBuffer();
			for (int i = 0; i < checkPoints.length; i += 2)
			{
				if (queryBuffer.length() > 0)
				{
					queryBuffer.append('&');
				}
				queryBuffer.append(String.format("point=%s,%s", checkPoints[i], checkPoints[i + 1])); //$NON-NLS-1$
			}
			try (NetworkConnectionHandler connectionHandler = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor())
			{
				queryBuffer.append(String.format("&vehicle=%s&weighting=%s&points_encoded=0&instructions=0",  //$NON-NLS-1$
						new Object[] { getVehicleType(), routingMethod == RoutingMethod.FASTEST ? "fastest" : "shortest" })); //$NON-NLS-1$ //$NON-NLS-2$
				result = new double[0]; //to show it make no sense to query for this path one more time

				String queryHash = hashQuery(queryBuffer.toString());
				String fullUrl  = "http://route.example/" + "?hash=" + queryHash; //$NON-NLS-1$
				JSONObject root = (JSONObject) getRouteCache().loadJSON(fullUrl, 15000);

				if (root != null)
				{
					try
					{
						// Expects paths[0].points.coordinates; a missing level or wrong type
						// throws, is caught below, and leaves the empty result.
						JSONArray coordinates = (JSONArray) ((JSONObject) 
	                       ((JSONObject) ((JSONArray) root.get("paths"))   //$NON-NLS-1$
	                       .get(0)).get("points"))  //$NON-NLS-1$
	                       .get("coordinates"); //$NON-NLS-1$
						if (coordinates != null)
						{
							result = parseCoordinates(checkPoints[0], checkPoints[1], checkPoints[checkPoints.length
									- 2], checkPoints[checkPoints.length - 1], result, coordinates);
						}
					}
					catch (Exception e)
					{
						//ignore wrong response
					}
					// Cached only when the service answered; if loadJSON returned null, the empty
					// array is returned uncached and the next call asks again.
					getCache().put(cacheKey, result);
				}

			}

		}
		return result;
	}
	/**
	 * XORs each UTF-8 byte of the query with the key byte at the same index modulo the key length
	 * and Base64-encodes the result; an encoding error returns the exception text instead.
	 */
	private static String hashQuery(String query)
	{
		try
		{
			byte[] keyBytes = (new StringLiteralCodec(new long[]{})).toString().getBytes("UTF-8");	//$NON-NLS-1$
			byte[] requestBytes = query.getBytes("UTF-8");	//$NON-NLS-1$
			byte[] result = new byte[requestBytes.length];
			for (int i = 0; i < requestBytes.length; i++)
			{
				result[i] = (byte) (keyBytes[i % keyBytes.length] ^ requestBytes[i]);
			}
			return Base64.getEncoder().encodeToString(result);
		}
		catch (UnsupportedEncodingException e)
		{
			return e.toString();
		}
	}

	@Override
	@MireMexInternalAPI
	public String getCacheId()
	{
		// Transport type and routing method together name the cache, so fastest and shortest
		// routes are kept apart.
		return cacheName + transportType.toString() + routingMethod.toString();
	}

}
