/*
 * Finds routes between latitude/longitude points in a GraphHopper routing graph that is loaded
 * from disk on first use, and caches both routes and distances in the superclass stores under keys
 * made of the coordinate arrays. findRouteForPoints takes the flat point list from findCachedRoute
 * and turns it into a Curve of straight segments, adding connector segments when the routed ends
 * differ from the requested points. routeThrough builds every request from the current algorithm,
 * routing method and precision, and openRouteCache loads the graph once and keeps it in the shared
 * hopper field until close.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.reader.osm.GraphHopperOSM;
import com.graphhopper.util.PointList;
import com.graphhopper.util.shapes.GHPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

/**
 * This route provider uses <a href="https://www.graphhopper.com/">GraphHopper</a>
 * to find routes in a prebuilt routing graph.
 */
public class GraphHopperRouteProvider extends AbstractGISRouteProviderWithCache {
	
	
	/**
	 * Passed to setPreciseIndexResolution when each GraphHopper instance is created.
	 */
	private static final int PRECISE_INDEX_RESOLUTION = 4000;
    private static final long serialVersionUID = 4444172578851461686L;

    /**
     * Transient, so it is null after deserialization; openRouteCache fills it on first use and
     * resets it to null when loading fails, so a later call tries again.
     */
    private transient GraphHopper hopper;
    private final String graphFilesPath;

    /**
     * The algorithm and the routing method go into every request and into both cache ids.
     */
    private String pathFindingAlgorithm;
    
    private RoutingMethod routingMethod;

    /**
     * Shared prefix of the route and distance cache ids.
     */
    public static final String miremexRouteCache = "MireMexGraphhopperCache";
    /**
     * @param graphFilesPath absolute or relative path to root folder of GraphHopper graph
     */
    public GraphHopperRouteProvider(String graphFilesPath, String pathFindingAlgorithm, RoutingMethod routingMethod) {
        this.graphFilesPath = graphFilesPath;
        this.pathFindingAlgorithm = pathFindingAlgorithm;
        this.routingMethod = routingMethod;
    }

    /**
     * @param precisionInMeters precision the found routes are simplified to (0: all points)
     */
    public GraphHopperRouteProvider(String graphFilesPath, String pathFindingAlgorithm, RoutingMethod routingMethod, int precisionInMeters) {
        this(graphFilesPath, pathFindingAlgorithm, routingMethod);
        // The stored precision is later sent as the douglas.minprecision hint, so it controls how
        // far route points are simplified.
        setPrecisionInMeters(precisionInMeters);
    }

	@Override
	Optional<Curve<GISMarkupSegment>> findRoute(double fromLatitude, double fromLongitude, double destLatitude, double destLongitude) {
		// The two-point case is just a route through a start and a destination.
		return findRouteForPoints(fromLatitude, fromLongitude, destLatitude, destLongitude);
	}

	@Override
	Optional<Curve<GISMarkupSegment>> findRouteForPoints(double... pointCoords) {
		// The mapping runs only when a route was found; an empty result from findCachedRoute
		// passes through as an empty Optional.
		return findCachedRoute(pointCoords).map(coords -> {
			Curve<GISMarkupSegment> res = new Curve<GISMarkupSegment>();
			// connect the requested start point to the route start if they differ
			if (coords[0] != pointCoords[0] || coords[1] != pointCoords[1]) {
				res.addSegment(new GISMarkupSegmentLine(pointCoords[0], pointCoords[1], coords[0], coords[1]));
			}

			// Joins consecutive lat/lon pairs; for example, a six-value array (three points) gives
			// i = 0 and 2, that is, two segments p0 to p1 and p1 to p2.
			for (int i = 0; i < coords.length - 2; i += 2) {
				res.addSegment(new GISMarkupSegmentLine(coords[i], coords[i + 1], coords[i + 2], coords[i + 3]));
			}
			// connect the route end to the requested destination if they differ
			if (coords[coords.length - 2] != pointCoords[pointCoords.length - 2] || coords[coords.length - 1] != pointCoords[pointCoords.length - 1]) {
				res.addSegment(new GISMarkupSegmentLine(coords[coords.length - 2], coords[coords.length - 1], pointCoords[pointCoords.length - 2], pointCoords[pointCoords.length - 1]));
			}
			
			// Called once all segments are added.
			res.initialize();
			return res;
    	});
	}

	@Override
	OptionalDouble findDistance(double fromLatitude, double fromLongitude, double destLatitude, double destLongitude) {
		// The key keeps the order of the points, so A to B and B to A are separate cache entries.
		final double[] coords = new double[]{fromLatitude, fromLongitude, destLatitude, destLongitude};
		// The lambda runs only when the key is not cached yet.
		return getDistanceCacheStore().getOrCompute(coords, () -> {
			GHResponse response = routeThrough(fromLatitude, fromLongitude, destLatitude, destLongitude);
            if (response.hasErrors() && response.getErrors().size() > 0) {
                      return OptionalDouble.empty();
            }
            // GraphHopper reports the best path's distance in meters.
            return OptionalDouble.of(response.getBest().getDistance());
		});
	}

    /**
     * Expects lat, lon pairs; an odd number of values fails at coords[i + 1].
     */
    private GHResponse routeThrough(double... coords) {
        List<GHPoint> points = new ArrayList<>();
        for (int i =0; i < coords.length; i += 2) {
            points.add(new GHPoint(coords[i], coords[i + 1]));
        }
        GHRequest req = new GHRequest(points);
        req.setAlgorithm(pathFindingAlgorithm);
        // Enables route simplification with the provider's precision and turns off turn
        // instructions, since only the points are used.
        req.getHints().put("simplifyRequest", true);
        req.getHints().put("douglas.minprecision", this.getPrecisionInMeters());
        req.getHints().put("instructions", false);
        // Any method other than FASTEST falls back to "shortest"; both names match the CH
        // weightings prepared in createGraphhopperInstance.
        req.setWeighting(routingMethod == RoutingMethod.FASTEST ? "fastest" : "shortest");
        // The first request triggers loading of the graph.
        GHResponse response = openRouteCache().route(req);
		return response;
	}
    
    
    private GraphHopper openRouteCache() {
        if (hopper == null) {
            // The configured path is tried first; if it holds no graph, a folder with the same
            // last name in the working directory is tried, so for example "data/graph" falls back
            // to "./graph".
            String ghLocation = new File(graphFilesPath).getAbsolutePath();
            if (!SharedUtils.folderContainsGraphHopperRoutingGraph(ghLocation)) {
            	 // fall back to a folder of the same name in the working directory
            	 ghLocation = new File(new File(graphFilesPath).getName()).getAbsolutePath();
            	 if (!SharedUtils.folderContainsGraphHopperRoutingGraph(ghLocation)){
					 throw new RuntimeException(SharedUtils.formatSafe(Messages.graphNotFound,
							 new File(graphFilesPath).getAbsolutePath()));
				 }
            }
            // The field is set before loading, so every failure path below must reset it to null.
            final GraphHopper hopper1 = createGraphhopperInstance();
            hopper = hopper1;
            // The graph files are memory-mapped.
            hopper1.setMemoryMapped();
            final boolean load;
            try {
         		load = hopper1.load(ghLocation);
            } catch (final Exception e) {
            	// reset so that a later call tries to load again
            	hopper = null;
            	// graph built by an incompatible GraphHopper version
            	if (e instanceof IllegalStateException && e.getLocalizedMessage() != null
						&& e.getLocalizedMessage().startsWith("Version of nodes unsupported")) {
            		// Keeps the original exception as the cause; any other exception is rethrown
            		// unchanged.
            		throw new IllegalStateException(SharedUtils.formatSafe(Messages.graphVersionUnsupported,
							ghLocation), e);
            	}
            	throw e;
            }
            // A false result from load also resets the field, so no half-loaded instance is
            // reused.
            if (!load) {
                hopper = null;
                throw new RuntimeException(Messages.graphNotLoaded);
            }
        }
        return hopper;
    }

	@MireMexInternalAPI
	public static GraphHopper createGraphhopperInstance() {
		// CH is prepared for exactly the two weightings that routeThrough can ask for.
		GraphHopper hopper1 = new GraphHopperOSM().forDesktop();
        hopper1.setPreciseIndexResolution(PRECISE_INDEX_RESOLUTION);
        hopper1.setCHEnabled(true);
        hopper1.getCHFactoryDecorator().setWeightingsAsStrings(new String[]{"shortest", "fastest"});
		return hopper1;
	}

	@MireMexInternalAPI
	public String getGraphFilesPath() {
		return graphFilesPath;
	}

	@MireMexInternalAPI
	public RoutingMethod getRoutingMethod() {
		return routingMethod;
	}

	@MireMexInternalAPI
	public void setRoutingMethod(RoutingMethod routingMethod) {
		this.routingMethod = routingMethod;
	}

	@MireMexInternalAPI
	public String getPathFindingAlgorithm() {
		return pathFindingAlgorithm;
	}

	@MireMexInternalAPI
	public void setPathFindingAlgorithm(String pathFindingAlgorithm) {
		this.pathFindingAlgorithm = pathFindingAlgorithm;
	}

	@MireMexInternalAPI
	public void close(){
     	 // Does nothing when the graph was never loaded.
     	 if(hopper != null){
     	 	hopper.close();
		 }
	}

	@MireMexInternalAPI
	@Override
	public String getRouteCacheId() {
		// Joins the prefix, path, algorithm and routing method with colons; a null routing method
		// throws here.
		return String.join(":", GraphHopperRouteProvider.miremexRouteCache, graphFilesPath, pathFindingAlgorithm,
				routingMethod.toString());
	}

	@Override
	String getDistanceCacheId() {
		// The extra "distance" part keeps distance entries apart from route entries that share the
		// other parts.
		return String.join(":", GraphHopperRouteProvider.miremexRouteCache, graphFilesPath, pathFindingAlgorithm,
				routingMethod.toString(), "distance");
	}



	@Override
	Optional<double[]> findCachedRoute(double[] pointCoords) {
		// The key holds all points, intermediate points in pointCoords included.
		final double[] coords = pointCoords.clone();
		return getRouteCacheStore().getOrCompute(coords, () -> {
					final GHResponse response = this.routeThrough(pointCoords);
					if (!response.hasErrors()) {
						final PointList points = response.getBest().getPoints();
						// An error-free response without points is treated as no route.
						if (points.size() == 0) {
							return Optional.empty();
						}
						// Flattened as lat, lon pairs, the layout that findRouteForPoints reads.
						final double[] res = new double[points.size() * 2];
						for (int i = 0; i < points.getSize(); i++) {
							res[2 * i] = points.getLat(i);
							res[2 * i + 1] = points.getLon(i);
						}
						return Optional.of(res);
					}
					return Optional.empty();
				});
	}

}
