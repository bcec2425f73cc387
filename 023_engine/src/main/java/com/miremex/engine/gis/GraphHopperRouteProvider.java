/*
 * Answers route and distance queries from a GraphHopper routing graph kept in a folder. The graph
 * is loaded on the first query and held in a transient field, so after deserialization it is
 * loaded again from the stored location, algorithm and routing method. Every query goes through
 * route2, which builds a request with simplification hints and the chosen weighting; computeCurve
 * turns the returned points into line segments and adds end pieces so the curve starts and ends at
 * the requested coordinates.
 */
package com.miremex.engine.gis;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.PointList;

import java.io.File;

public class GraphHopperRouteProvider extends AbstractGISRouteProvider {

	private static final long serialVersionUID = 4444172578851461686L;

	/**
	 * Transient so the loaded graph is not serialized; getGraphHopper rebuilds it whenever it is
	 * null.
	 */
	private transient GraphHopper graphHopper;

	// stored
	private String graphLocation;
	private String algorithm;
	private RoutingMethod routingMethod;

	public GraphHopperRouteProvider(String graphLocation, String algorithm, RoutingMethod routingMethod) {
		this.graphLocation = graphLocation;
		this.algorithm = algorithm;
		this.routingMethod = routingMethod;
	}

	@Override
	@SuppressWarnings("unchecked")
	final Curve computeCurve(double fromX, double fromY, double toX, double toY) {
		Curve result = new Curve();
		GHResponse rsp = route2(fromX, fromY, toX, toY);
		PointList points = rsp.getPoints();
		int size = points.size();
		if (size == 0) {
			// no route points, return the empty curve
			return result;
		}
		// Adds a connector when the router's first point is not exactly the requested start; x is
		// compared with latitude and y with longitude.
		if (points.getLat(0) != fromX || points.getLon(0) != fromY) {
			result.addSegment(new GISMarkupSegmentLine(fromX, fromY, points.getLat(0), points.getLon(0)));
		}
		// Joins each consecutive pair of points, so n points give n-1 segments and a single point
		// gives none here.
		for (int i = 0; i < points.size() - 1; i++) {
			result.addSegment(new GISMarkupSegmentLine(
					points.getLat(  i), points.getLon(  i),
					points.getLat(i+1), points.getLon(i+1)
			));
		}
		// Adds a closing piece when the last route point differs from the requested destination.
		if (points.getLat(size - 1) != toX || points.getLon(size - 1) != toY) {
			result.addSegment(
					new GISMarkupSegmentLine(points.getLat(size - 1), points.getLon(size - 1), toX, toY));
		}
		result.initialize();
		return result;
	}

	@Override
	public double getDistance(double fromX, double fromY, double toX, double toY) {
		// Runs a full route request just to read its distance, so this costs as much as computing
		// the curve; GraphHopper reports the distance in meters.
		GHResponse rsp = route2(fromX, fromY, toX, toY);
		double distM = rsp.getDistance();
		return distM;
	}

	private GHResponse route2(double fX, double fY, double tX, double tY) {
		GHRequest req = new GHRequest(fX, fY, tX, tY);
		req.setAlgorithm(algorithm);
		// Asks GraphHopper to simplify the path with Douglas-Peucker at the precision from
		// getPrecisionInMeters, so nearly straight stretches come back as fewer points.
		req.putHint("simplifyRequest", true);
		req.putHint("douglas.minprecision", getPrecisionInMeters());
		// Any routing method other than FASTEST, including null, uses shortest weighting.
		req.setWeighting(routingMethod == RoutingMethod.FASTEST ? "fastest" : "shortest");
		GHResponse rsp = getGraphHopper().route(req);
		return rsp;
	}

	private GraphHopper getGraphHopper() {
		// Builds and loads the graph only on first use; the folder check runs first so a missing
		// graph fails with a message carrying its absolute path.
		if (graphHopper == null) {
			String absolutePath = new File(graphLocation).getAbsolutePath();
			if (!SharedUtils.folderContainsGraphHopperRoutingGraph(absolutePath)) {
				throw new RuntimeException(String.format(AnalysisMessages.routingGraphNotFound, absolutePath));
			}
			graphHopper = new GraphHopper().forDesktop();
			// Memory-maps the graph files instead of reading them fully into the heap.
			graphHopper.setMemoryMapped();
			if (!graphHopper.load(new File(graphLocation).getAbsolutePath())) {
				throw new RuntimeException(AnalysisMessages.routingGraphLoadFailed);
			}
		}
		return graphHopper;
	}

}
