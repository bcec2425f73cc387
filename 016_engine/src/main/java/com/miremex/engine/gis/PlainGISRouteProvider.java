/*
 * Route provider without a road network: each route is one straight segment from start to
 * destination, and each distance comes from Utilities.getDistanceGIS for the same two points.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;

import java.util.Optional;
import java.util.OptionalDouble;

@MireMexInternalAPI
public class PlainGISRouteProvider extends AbstractGISRouteProvider {

	private static final long serialVersionUID = -3260887824788993791L;
	
	@Override
	Optional<Curve<GISMarkupSegment>> findRoute(final double fromLatitude, final double fromLongitude,
			final double destLatitude, final double destLongitude) {
		final Curve<GISMarkupSegment> route = new Curve<GISMarkupSegment>();
		route.addSegment(new GISMarkupSegmentLine(fromLatitude, fromLongitude, destLatitude, destLongitude));
		route.initialize();
		// Always returns a route, so this provider never has the not-found case.
		return Optional.of(route);
	}
	
	@Override
	OptionalDouble findDistance(final double fromLatitude, final double fromLongitude, final double destLatitude, final double destLongitude) {
		return OptionalDouble.of(Utilities.getDistanceGIS(fromLatitude, fromLongitude, destLatitude, destLongitude));
	}

	@Override
	public AbstractGISRouteProvider setRouteNotFoundBehavior(GISRouteNotFoundBehavior behavior) {
		// Always throws UnsupportedOperationException, since findRoute never returns an empty
		// result.
		throw new UnsupportedOperationException();
	}

}
