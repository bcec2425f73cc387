/*
 * Holds the extra straight legs of a GIS shortest path: one from the source point toward a given
 * point and one from a given point to the target. Positions along these legs are read by measuring
 * back from the inherited segment distances.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;

public class GISShortestPathData extends ShortestPathData<GISNode, GISRoute> {

	private static final long serialVersionUID = 8378687979650698513L;

	GISMarkupSegmentLine toSourceLine;
	GISMarkupSegmentLine fromTargetLine;

	@Override
	public void setFromTargetDirection(Point p) {
		fromTargetLine = new GISMarkupSegmentLine(p.x, p.y, target.x, target.y);
	}

	@Override
	public void setToSourceDirection(Point p) {
		toSourceLine = new GISMarkupSegmentLine(source.x, source.y, p.x, p.y);
	}

	@Override
	public Position getToSourcePosition(double distance, Position out) {
		if (out == null) {
			out = new Position();
		}
		// The offset is measured as sourceSegmentDistance minus distance along the line from the
		// source toward p. A distance of 0 therefore lands sourceSegmentDistance along that line
		// from the source.
		toSourceLine.fillPositionAtOffset(sourceSegmentDistance - distance, out);
		return out;
	}

	@Override
	public Position getFromTargetPosition(double distance, Position out) {
		if (out == null) {
			out = new Position();
		}
		fromTargetLine.fillPositionAtOffset(targetSegmentDistance - distance, out);
		return out;
	}

	@Override
	public void resetFromTargetDirection() {
		fromTargetLine = null;
	}

	@Override
	public void resetToSourceDirection() {
		toSourceLine = null;
	}

}
