package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

/**
 * Superclass of network curves built of markup segments.
 * 
 * @param <T>
 *            the segment class
 */
@MireMexInternalAPI
public abstract class AbstractNetworkCurve<T extends AbstractMarkupSegment> extends AbstractCurve<T> {

	private static final long serialVersionUID = 6231419285507362446L;

	/**
	 * Returns true if the point is within a given radius from the curve.
	 * 
	 * @param px
	 *            x-coordinate of the point
	 * @param py
	 *            y-coordinate of the point
	 * @param radiusSq
	 *            squared radius. I.e. if the distance from the point to the
	 *            nearest point on the curve is less or equal then the radius,
	 *            the method returns true
	 * @return true if the point is within a given radius from the curve.
	 */
	public boolean containsSq(double px, double py, double radiusSq) {
		// Compares squared distances, so pass the radius squared (radius 3 gives 9). With no
		// segments the result is false.
		checkInitialized();
		for (IMarkupSegment segment : segments) {
			if (segment.getDistanceSq(new Point(px, py)) <= radiusSq) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the nearest point of the curve along a ray.
	 * 
	 * @param px
	 *            {@link Point}'s X coordinate
	 * @param py
	 *            {@link Point}'s Y coordinate
	 * @param heading
	 *            vector to find nearest point along
	 * @param resultPoint
	 *            point to save the result in
	 * @return offset of the found point along the curve or -1 if
	 *         no point on the segments is found along the ray
	 */
	public double getNearestPointOnRay(double px, double py, double heading, double zNormal, Point resultPoint) {
		checkInitialized();

		double nearestDist = Double.POSITIVE_INFINITY;
		Point p = new Point();
		int segmentNumber = -1;

		for (int i = 0; i < segments.size(); i++) {
			AbstractMarkupSegment s = segments.get(i);
			double dist = s.getNearestPointOnRay2D(px, py, heading, zNormal, p);
			// Requiring dist > 0 skips segments with no hit along the ray or a hit exactly at its
			// origin. On a tie the earlier segment wins.
			if (dist > 0 && dist < nearestDist) {
				segmentNumber = i;
				nearestDist = dist;
				resultPoint.setLocation(p);
			}
		}
		// When nothing is hit, resultPoint is left as it was.
		if (segmentNumber < 0) {
			return -1;
		}

		// The curve offset is the cumulative length before the hit segment plus the offset within
		// it. If cumulativeLengths[1] is 25 and the hit lies 4 along segment 2, the result is 29.
		double offset = segmentNumber > 0 ? cumulativeLengths[segmentNumber - 1] : 0.0;
		return offset + segments.get(segmentNumber).getOffsetOfPoint(resultPoint.x, resultPoint.y);
	}

	/**
	 * Neither accessor checks for an empty list, so callers must make sure a segment exists.
	 */
	final T getFirstSegment() {
		return segments.get(0);
	}

	final T getLastSegment() {
		return segments.get(segments.size() - 1);
	}

	/**
	 * Determines, whether the origin and the destination nodes of the curve
	 * coincide
	 * 
	 * @return - true, if the start and the end points of the curve coincide,
	 *         false otherwise
	 */
	public boolean isClosed() {
		// Endpoints are compared with equals, so the curve counts as closed only if the
		// coordinates match exactly. An empty curve is never closed.
		if (!segments.isEmpty()
		        && getLastSegment().getEnd(null).equals(getFirstSegment().getStart(null))) {
			return true;
		}
		return false;
	}

	/**
	 * Draws a line from the current end of this curve to the given point.
	 * 
	 * @param target
	 *            the end point of the line
	 */
	public abstract void lineTo(Point target);

	/**
	 * Starts drawing this curve at the given point.
	 *
	 * @param point
	 *            the start point
	 */
	public abstract void startDrawing(Point point);

	protected final void addSegment2(T segment) {

		// The first segment starts at the point held in the first three entries of
		// cumulativeLengths. Every later segment is joined to the end of the one before it.
		if (segments.isEmpty()) {
			if (cumulativeLengths == null) {
				error("Please call %s before calling this function.", "startPath()");
			}
			segment.setStart(new Point(cumulativeLengths[0], cumulativeLengths[1], cumulativeLengths[2]));
		} else {
			segment.setStartNextTo(segments.get(segments.size() - 1));
		}

		// prepare for the next line drawing operation
		this.cumulativeLengths = null;
	}

	public double getNearestPoint(Point p, Point np) {
		checkInitialized();

		// With no segments this returns positive infinity and leaves np unchanged. Strict < keeps
		// the first of equally near segments.
		double nearestDist = Double.POSITIVE_INFINITY;
		Point tmpPoint = new Point();

		for (IMarkupSegment s : segments) {
			double ld = s.getNearestPoint(p, tmpPoint);
			if (ld < nearestDist) {
				nearestDist = ld;
				np.setLocation(tmpPoint);
			}
		}
		return nearestDist;
	}
}
