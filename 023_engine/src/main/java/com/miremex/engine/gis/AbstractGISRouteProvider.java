/*
 * Turns a route that a subclass computes between two coordinates into the returned curve. An empty
 * route either raises an error or is replaced by one straight segment from source to destination.
 * A non-empty route is simplified when a precision is set.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegmentLine;

@MireMexInternalAPI
public abstract class AbstractGISRouteProvider implements IGISRouteProvider {

    private static final long serialVersionUID = -5545638147258079480L;
    /**
     * 0 turns simplification off; any other value is passed to EngineUtils.simplifyCurve.
     */
    private int precisionInMeters = 0;
    private boolean throwError;

    public void setPrecisionInMeters(int precisionInMeters) {
        this.precisionInMeters = precisionInMeters;
    }

    public int getPrecisionInMeters() {
        return precisionInMeters;
    }

    @Override
    public Curve getPathData(final double sourceLatitude, final double sourceLongitude,
            final double destinationLatitude, final double destinationLongitude) {
        Curve route = this.computeRoute(sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude);
        if(route.getSegmentCount() == 0) {
        	if (this.throwError)
        		throw new RuntimeException(UiMessages.noRouteFound);
        	// The straight-line fallback is returned without simplification.
        	route.addSegment(new GISMarkupSegmentLine(sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude));
            route.initialize();
        }
        else if (this.precisionInMeters != 0) {
            return EngineUtils.simplifyCurve(route, this.precisionInMeters);
        }
        return route;
    }
    
    /**
     * Package-private, so only subclasses in this package can supply the routing.
     */
    abstract Curve computeRoute(final double sourceLatitude, final double sourceLongitude,
            final double destinationLatitude, final double destinationLongitude);

	public boolean isThrowError() {
		return throwError;
	}

	public void setThrowError(boolean throwError) {
		this.throwError = throwError;
	}

}
