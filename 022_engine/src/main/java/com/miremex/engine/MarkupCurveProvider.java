package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.MarkupSegment;

/** A special interface for a route provider whose paths are markup curves
 * (AbstractCurve< MarkupSegment>).
 */
@MireMexInternalAPI
interface MarkupCurveProvider extends IRouteProvider< AbstractCurve< MarkupSegment > > {
	/**
	 * Creates a curve between two points.
	 * 
	 */
	AbstractCurve< MarkupSegment > createCurve(double fromX, double fromY, double fromZ,
			double toX, double toY, double toZ);
		
	/**
	 * Measures a curve between two points.
	 * 
	 */
	double measureLength(double fromX, double fromY, double fromZ,
			double toX, double toY, double toZ);
}
