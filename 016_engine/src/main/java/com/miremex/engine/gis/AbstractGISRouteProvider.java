/*
 * Base for route providers that answer path and distance requests from a subclass lookup and fall
 * back when the lookup finds nothing. getPathData asks findRoute or findRouteForPoints. A found
 * curve is simplified when a precision is set, and a missing one becomes a single straight segment
 * between the endpoints. getDistance works the same way with findDistance, falling back to
 * Utilities.getDistanceGIS. Both fallbacks throw a RuntimeException instead when the
 * route-not-found behaviour is THROW_ERROR.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.markup.GISMarkupSegmentLine;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;

/**
 * Extend this class if you want to implement custom routing algorithm.
 *
 */
@MireMexInternalAPI
public abstract class AbstractGISRouteProvider implements IGISRouteProvider {

    private static final long serialVersionUID = -5545638147258079480L;

    /**
     * Precision level for generating route paths
     *
     * 0 - use original geometry of the route
     */
    private int precisionInMeters = 0;
    /**
     * With false, missing routes fall back to straight lines or direct distances; it is set
     * through setRouteNotFoundBehavior or the deprecated setThrowError.
     */
    private boolean throwError = false;

    public AbstractGISRouteProvider() {
    }

    public void setPrecisionInMeters(int precisionInMeters) {
        this.precisionInMeters = precisionInMeters;
    }

    public int getPrecisionInMeters() {
        return precisionInMeters;
    }

    @Override
    public final Curve<GISMarkupSegment> getPathData(double lon1, double lat1, double lon2, double lat2) {
        Optional<Curve<GISMarkupSegment>> cachedRoute = findRoute(lon1, lat1, lon2, lat2);
        if(!cachedRoute.isPresent()) {
            return makeStraightRoute(lon1, lat1, lon2, lat2);
        }
        return applyPrecision(cachedRoute.get());
    }

    @Override
    public final Curve<GISMarkupSegment> getPathData(double... coords) {
        Optional<Curve<GISMarkupSegment>> cachedRoute = findRouteForPoints(coords);
        if(!cachedRoute.isPresent()) {
            // The straight fallback joins the first coordinate pair to the last one; with four
            // values that is (coords[0], coords[1]) to (coords[2], coords[3]).
            return makeStraightRoute(coords[0], coords[1], coords[coords.length - 2], coords[coords.length - 1]);
        }
        return applyPrecision(cachedRoute.get());
    }

    private Curve<GISMarkupSegment> applyPrecision(Curve<GISMarkupSegment> cachedRoute) {
        // Zero returns the found curve itself; any other value is passed to
        // EngineUtils.simplifyCurve as the tolerance in meters.
        return precisionInMeters != 0 ? EngineUtils.simplifyCurve(cachedRoute, precisionInMeters) : cachedRoute;
    }

    private Curve<GISMarkupSegment> makeStraightRoute(double lon1, double lat1, double lon2, double lat2) {
        if (isThrowError()) {
            throw routeNotFoundError(lon1, lat1, lon2, lat2);
        }
        // The fallback curve holds exactly one line segment and is initialized only after that
        // segment is added.
        Curve<GISMarkupSegment> result = new Curve<>();
        result.addSegment(new GISMarkupSegmentLine(lon1, lat1, lon2, lat2));
        result.initialize();
        return result;
    }

    abstract Optional<Curve<GISMarkupSegment>> findRoute(double lon1, double lat1, double lon2, double lat2);

    /**
     * Only a start and an end point are handled here: null gives an empty result, and any length
     * other than four throws before findRoute is reached. Subclasses in this package may override
     * this to accept intermediate points.
     */
    Optional<Curve<GISMarkupSegment>> findRouteForPoints(double... coords) {
        if(coords == null)
            return Optional.empty();
        if(coords.length != 4)
            throw new RuntimeException("Unsupported method: this route provider doesn't support intermediate route points.");
        return findRoute(coords[0], coords[1], coords[2], coords[3]);
    }

    abstract OptionalDouble findDistance(double lon1, double lat1, double lon2, double lat2);

    @Override
    public final double getDistance(double lon1, double lat1, double lon2, double lat2) {
        final OptionalDouble cachedRoute = findDistance(lon1, lat1, lon2, lat2);

        if(cachedRoute.isPresent())
            return cachedRoute.getAsDouble();
        else {
            if (isThrowError()) {
                throw routeNotFoundError(lon1, lat1, lon2, lat2);
            }
            // When no distance is found and errors are off, the result is Utilities.getDistanceGIS
            // between the two points.
            return Utilities.getDistanceGIS(lon1, lat1,
                    lon2, lat2);
        }
    }

    private static RuntimeException routeNotFoundError(double lon1, double lat1, double lon2, double lat2) {
        // The message is Messages.routeNotFound followed by both points in the lon, lat order they
        // were given.
        return new RuntimeException(String.format("%s: [%s, %s] -> [%s, %s]", Messages.routeNotFound, lon1, lat1, lon2, lat2));
    }

    @MireMexInternalAPI
    public boolean isThrowError() {
        return throwError;
    }

    @Deprecated
    @SuppressWarnings("WeakerAccess")
    public void setThrowError(boolean throwError) {
        this.throwError = throwError;
    }

    public AbstractGISRouteProvider setRouteNotFoundBehavior(GISRouteNotFoundBehavior behaviour) {
        // A null behaviour throws NullPointerException. Only THROW_ERROR turns errors on, and
        // every other value turns them off. Returns this for chaining.
        this.throwError = Objects.requireNonNull(behaviour) == GISRouteNotFoundBehavior.THROW_ERROR;
        return this;
    }
}
