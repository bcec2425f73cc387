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

	/**
	 * No line when the exit point is the target itself (a segment can't have zero length).
	 */
	@Override
	public void setFromTargetDirection(Point p) {
		fromTargetLine = isSame(p, target) ? null : new MarkupSegmentLine(p.x, p.y, p.z, target.x, target.y, target.z);
	}

	/**
	 * No line when the source is the entry point itself.
	 */
	@Override
	public void setToSourceDirection(Point p) {
		toSourceLine = isSame(source, p) ? null : new MarkupSegmentLine(source.x, source.y, source.z, p.x, p.y, p.z);
	}

	private static boolean isSame(Point a, Point b) {
		return a.x == b.x && a.y == b.y && a.z == b.z;
	}

	@Override
	public Position getToSourcePosition(double distance, Position out) {
		if (out == null) {
			out = new Position();
		}
		if (toSourceLine == null) {
			out.setLocation(source.x, source.y, source.z);
			return out;
		}
		toSourceLine.getPositionAtOffset(sourceSegmentDistance - distance, out);
		return out;
	}

	@Override
	public Position getFromTargetPosition(double distance, Position out) {
		if (out == null) {
			out = new Position();
		}
		if (fromTargetLine == null) {
			out.setLocation(target.x, target.y, target.z);
			return out;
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
