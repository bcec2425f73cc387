package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.GISUtils;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegmentLine;

/**
 * Abstract base class for (possibly web-based) route providers.
 *
 */
@MireMexInternalAPI
public abstract class AbstractGISRouteProvider implements IGISRouteProvider {
	
	private static final long serialVersionUID = -5545638147258079480L;
	
	private int precisionInMeters = 0; // by default takes all points from the route provider
	private boolean throwError;
	
	/**
	 * Sets a(n optional) accuracy of paths created by this provider. 
	 * if 0 then provider returned route is taken as is (all points included).
	 * Otherwise the route is simplified with this value.
	 *
	 * @param precisionInMeters 
	 * 				The actual resolution of returned curves in meters.
	 */
	public void setPrecisionInMeters(int precisionInMeters) {
		this.precisionInMeters = precisionInMeters;
	}

	public int getPrecisionInMeters() {
		return precisionInMeters;
	}

	/**
	 * Returns the created path from a GeoPoint1 (x1,y1) to GeoPoint2 (x2,y2).
	 * Uses createPathCurve(x1,y1,x2,y2) and
	 * simplifies it with accuracy set by setPrecisionInMeters.
	 * 
	 * @param x1 Latitude of start point
	 * @param y1 Longitude of start point
	 * @param x2 Latitude of end point
	 * @param y2 Longitude of end point
	 * @return The actual path from start to end as a Curve
	 */
	@Override
	public Curve getPathData(double x1, double y1, double x2, double y2) {
		Curve path = createPathCurve(x1, y1, x2, y2);

		// An empty curve from the provider either fails, when throwError is set, or becomes a
		// single straight segment between the two points. The fallback line is never simplified.
		if (path.getSegmentCount() == 0) { 
			// if no path created
			if (throwError) {
				throw new RuntimeException(ErrorMessages.routeError);
			} else {
				path.addSegment(new GISMarkupSegmentLine(x1, y1, x2, y2)); 
				// The curve is re-initialized after the segment is added so it is usable like one
				// built by the provider.
				path.initialize();
			}
		} else if (precisionInMeters != 0) { // condition to check whether we have to optimize line or not
			return GISUtils.simplifyCurve(path, precisionInMeters); 
		}
		return path;
	}

	/**
	 * Implementation-specific part of getPathData functionality, to be overridden.
	 * Creates Curve and returns it.
	 */
	abstract Curve createPathCurve(double x1, double y1, double x2, double y2);

	public boolean isThrowError() {
		return throwError;
	}

	public void setThrowError(boolean throwError) {
		this.throwError = throwError;
	}
}
