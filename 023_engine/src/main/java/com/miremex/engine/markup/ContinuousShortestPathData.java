package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;

/**
 * Shortest path data in continuous space: the legs between the agent and the network (source to
 * its entry point, exit point to the target) are straight 3D lines.
 */
public class ContinuousShortestPathData extends ShortestPathData<Node, Path> {

	private static final long serialVersionUID = -3310569046870243392L;

	MarkupSegmentLine toSourceLine;
	MarkupSegmentLine fromTargetLine;

	@Override
	public void setFromTargetDirection(Point p) {
		fromTargetLine = new MarkupSegmentLine(p.x, p.y, p.z, target.x, target.y, target.z);
	}

	@Override
	public void setToSourceDirection(Point p) {
		toSourceLine = new MarkupSegmentLine(source.x, source.y, source.z, p.x, p.y, p.z);
	}

	@Override
	public Position getToSourcePosition(double distance, Position out) {
		if (out == null) {
			out = new Position();
		}
		toSourceLine.getPositionAtOffset(sourceSegmentDistance - distance, out);
		return out;
	}

	@Override
	public Position getFromTargetPosition(double distance, Position out) {
		if (out == null) {
			out = new Position();
		}
		fromTargetLine.getPositionAtOffset(targetSegmentDistance - distance, out);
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
