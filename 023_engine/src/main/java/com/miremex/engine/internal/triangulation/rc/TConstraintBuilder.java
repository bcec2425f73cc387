package com.miremex.engine.internal.triangulation.rc;

import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.Obstacle;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Given a set of polygon line segments, produces a {@link List} of line segments making
 * up the &quot;clean&quot; collection of constraints.
 * <p>
 *
 * The following operations are performed:
 *	<ul>
 *	<li>Degenerate segments, (i.e. start points coincide with end points), are removed
 *	<li>Exact duplicate segments are removed
 *	<li>Any segments that contain other points on them are split into multiple segments
 *	<li>Segments are broken into smaller segments using a given size
 *	</ul><p>
 *
 * This means that the result will likely have more segments than the input (perhaps
 * significantly more), but the results are made consistent and match what the
 * triangulation routine is expecting.
 * <p><p>
 *
 * All internal algorithms are are O^2 or greater, order N^2 to be approximate, so
 * be careful processing large data sets using this class. In almost all cases,
 * where the input is &quot;simple&quot; the algorithms will run much faster.
 * <b>The only way to characterize the order of the algorithm is to use profiling to detect
 * how fast it runs on your test inputs</b>
 */
public class TConstraintBuilder {
	// Smallest segment length allowed
	private static final double MIN_LENGTH = 1.0e-04;
	private static final double SAME_POINT_EPSILON_SQ = 1.0e-08;


	/**
	 * Build segments of constraints with no maximum length
	 * @param polygons
	 * @return A list of segments (point pairs) representing constraint edges.
	 */
	public List<Point[]> build(Collection<Obstacle> polygons) {
		return build(polygons, Double.MAX_VALUE, 2.0);
	}

	/**
	 * Build a list of constraint segments from the given list of constraint segments
	 * satisfying the given requirements.
	 *
	 * @param polygons
	 * @param maxSize The maximum size for segments in the result
	 * @return A list of segments (point pairs) representing constraint edges.
	 */
	public List<Point[]> build(Collection<Obstacle> polygons, double maxSize, double minDistanceBetweenPoints) {
		return refine(toSegments(polygons), maxSize, minDistanceBetweenPoints);
	}

	/**
	 * Build a list of constraint segments from the given list of constraint segments
	 * satisfying the given requirements.
	 *
	 * @param constraints
	 * @return A list of segments (point pairs) representing constraint edges.
	 */
	public List<Point[]> build(List<Point[]> constraints) {
		return cleanCopy(constraints, Double.MAX_VALUE, 2.0);
	}


	private List<Point[]> cleanCopy(List<Point[]> linearEdges, double maxLength, double minDistanceBetweenPoints) {
		return refine(new ArrayList<Point[]>(linearEdges), maxLength, minDistanceBetweenPoints);
	}

	/**
	 * Perform the work refining edges into approved constraints or that can be
	 * used by the triangulation algorithm.
	 *
	 * @param working
	 * @param maxLength
	 * @return
	 */
	private List<Point[]> refine(List<Point[]> working, double maxLength, double minDistanceBetweenPoints) {
		// Remove degenerate segments
		removeDegenerate(working);
		// Remove duplicates
		removeDuplicates(working);
		// Faster to check actual vertices first -- then do the much slower
		// crossings search on derrived vertices
		// Find and snap touching segments to vertices
		snapToVertices(working, minDistanceBetweenPoints);
		removeDegenerate(working);
		removeDuplicates(working);
		// Find and add vertices where segments cross
		splitAtCrossings(working, minDistanceBetweenPoints);
		removeDegenerate(working);
		removeDuplicates(working);
		splitAtIntersections(working, maxLength);
		removeDegenerate(working);
		removeDuplicates(working);
		// If we have a max length, break up the segments
		subdivide(working, maxLength);
		removeDegenerate(working);
		removeDuplicates(working);
		// we may have unlocatable duplicate vertices such as:
		// ( 544.0, 1506.0 ), ( 544.0, 1506.0 )
		// and since effectively part of the same segment, they would become
		// long thin triangles of near length zero.
		snapEndpoints(working);
		return working;
	}

	private void subdivide(List<Point[]> working, double maxLength) {
		// put longest first
		Collections.sort(working, new SegmentLengthComparator());
		Point p = new Point();
		Map<Point[], List<Point>> newPoints = new LinkedHashMap<>();
		for (Point[] segment : working) {
			double segLength = segment[0].distance(segment[1]);
			// put points in to break up lengths, but it's not going to be worth it if
			// we increase the size of say 100 to 120 if we limit to 100
			if (segLength < maxLength * 1.75) {
				continue;
			}
			List<Point> points = pointsFor(newPoints, segment);
			double div = segLength / maxLength;
			double step = segLength / div;
			for (int j = 1; j < segLength / step - 1.0; j++) {
				pointAlong(segment[0], segment[1], segLength, step * j, p);
				points.add(p.clone());
			}
		}
		for (Map.Entry<Point[], List<Point>> entry : newPoints.entrySet()) {
			Point[] original = entry.getKey();
			List<Point[]> splitOfOriginal = splitSegment(original, entry.getValue());
			working.remove(original);
			working.addAll(splitOfOriginal);
		}
	}

	/**
	 * Add crossing points to create two segments for all crossing segments
	 * in the given list. This splitting is only performed as long as the resulting
	 * segments are no less than the minimum distance.
	 *
	 * @param points
	 * @param minimumDist
	 */
	private void splitAtIntersections(List<Point[]> points, double minimumDist) {
		minimumDist = minimumDist * minimumDist;
		Collections.sort(points, new SegmentLengthComparator());
		Point pi = new Point();
		Map<Point[], List<Point>> newPoints = new LinkedHashMap<>();
		for (int i = 0; i < points.size() - 1; i++) {
			Point[] segmentOne = points.get(i);
			for (int j = i + 1; j < points.size(); j++) {
				Point[] segmentTwo = points.get(j);
				addIntersectionPoint(segmentOne, segmentTwo, segmentTwo[0], minimumDist, points, newPoints, pi);
				addIntersectionPoint(segmentOne, segmentTwo, segmentTwo[1], minimumDist, points, newPoints, pi);
				addIntersectionPoint(segmentTwo, segmentOne, segmentOne[0], minimumDist, points, newPoints, pi);
				addIntersectionPoint(segmentTwo, segmentOne, segmentOne[1], minimumDist, points, newPoints, pi);
			}
		}
		for (Map.Entry<Point[], List<Point>> entry : newPoints.entrySet()) {
			Point[] original = entry.getKey();
			List<Point[]> splitOfOriginal = splitSegment(original, entry.getValue());
			points.remove(original);
			points.addAll(splitOfOriginal);
		}
	}

	private static void addIntersectionPoint(Point[] segmentOne, Point[] segmentTwo, Point point, double minimumDist, List<Point[]> points,
			Map<Point[], List<Point>> newPoints, Point pi) {
		distanceToSegment(segmentOne, point, pi);
		if (pi.distanceSq(segmentOne[0]) < minimumDist || pi.distanceSq(segmentOne[1]) < minimumDist) {
			return;
		}
		List<Point> foundPoints = pointsFor(newPoints, segmentOne);
		for (Point existingPoint : foundPoints) {
			if (pi.distanceSq(existingPoint) < minimumDist) {
				return;
			}
		}
		// If the point crosses another segment, we can't use it
		boolean anyCross = false;
		for (int k = 0; k < points.size(); k++) {
			Point[] segmentN = points.get(k);
			// Skip the ones we are checking and special case that end points
			// are OK
			if (segmentN == segmentOne || segmentN == segmentTwo || samePoint( segmentN[0], point) || samePoint( segmentN[1], point)) {
				continue;
			}
			anyCross = crosses(segmentN[0], segmentN[1], point, pi);
			if (anyCross) {
				return;
			}
		}

		foundPoints.add(pi.clone());
	}

	private static void snapEndpoints(List<Point[]> points) {
		for (int i = 0; i < points.size() - 1; i++) {
			Point[] segmentOne = points.get(i);
			for (int j = i + 1; j < points.size(); j++) {
				Point[] segmentTwo = points.get(j);
				// Ensure all end points have same instance -- if they are same point (within
				// epsilon) make them same instance
				if (samePoint(segmentOne[0], segmentTwo[0])) {
					segmentTwo[0] = segmentOne[0];
				}
				if (samePoint(segmentOne[0], segmentTwo[1])) {
					segmentTwo[1] = segmentOne[0];
				}
				if (samePoint(segmentOne[1], segmentTwo[0])) {
					segmentTwo[0] = segmentOne[1];
				}
				if (samePoint(segmentOne[1], segmentTwo[1])) {
					segmentTwo[1] = segmentOne[1];
				}
			}
		}
	}
	private static List<Point[]> splitSegment(Point[] original, List<Point> splitPoints) {
		List<Point[]> splitOfOriginal = new ArrayList<>(splitPoints.size() + 1);
		Collections.sort(splitPoints, new PointDistanceComparator(original[0]));
		Point last = original[0];
		for (Point pointFound : splitPoints) {
			// Don't add duplicates
			if (samePoint(last, pointFound) || samePoint(last, original[1])) {
				continue;
			}
			splitOfOriginal.add(new Point[] { last, pointFound });
			last = pointFound;
		}
		splitOfOriginal.add(new Point[] { last, original[1] });
		return splitOfOriginal;
	}

	private static void snapToVertices(List<Point[]> points, double minimumDistanceToTryToSnap) {
		minimumDistanceToTryToSnap = minimumDistanceToTryToSnap * minimumDistanceToTryToSnap;
		// longest first
		Collections.sort(points, new SegmentLengthComparator());
		Point pi = new Point();
		Map<Point[], List<Point>> newPoints = new LinkedHashMap<>();
		Set<Point> added = new HashSet<>();
		for (int i = 0; i < points.size() - 1; i++) {
			Point[] segmentOne = points.get(i);
			for (int j = i + 1; j < points.size(); j++) {
				Point[] segmentTwo = points.get(j);
				snapPoint(segmentOne, segmentTwo[0], minimumDistanceToTryToSnap, newPoints, added, pi);
				snapPoint(segmentOne, segmentTwo[1], minimumDistanceToTryToSnap, newPoints, added, pi);

				double closest = distanceToSegment(segmentTwo, segmentOne[0], pi);
				if ((closest < minimumDistanceToTryToSnap) && pi.distanceSq(segmentTwo[0]) >= minimumDistanceToTryToSnap && pi.distanceSq(segmentTwo[1]) >= minimumDistanceToTryToSnap) {
					pointsFor(newPoints, segmentTwo).add(segmentOne[0].clone());
				}
				closest = distanceToSegment(segmentTwo, segmentOne[1], pi);
				if ((closest < minimumDistanceToTryToSnap) && pi.distanceSq(segmentTwo[0]) >= minimumDistanceToTryToSnap && pi.distanceSq(segmentTwo[1]) >= minimumDistanceToTryToSnap) {
					pointsFor(newPoints, segmentTwo).add(segmentOne[1].clone());
				}
			}
		}
		for (Map.Entry<Point[], List<Point>> entry : newPoints.entrySet()) {
			Point[] original = entry.getKey();
			List<Point[]> splitOfOriginal = splitSegment(original, entry.getValue());
			points.remove(original);
			points.addAll(splitOfOriginal);
		}
	}

	private static void snapPoint(Point[] segmentOne, Point candidatePoint, double minimumDist, Map<Point[], List<Point>> newPoints, Set<Point> added, Point pi) {
		if (added.contains(candidatePoint)) {
			return;
		}
		double closest = distanceToSegment(segmentOne, candidatePoint, pi);
		if ((closest >= minimumDist)) {
			return;
		}
		if (pi.distanceSq(segmentOne[0]) < minimumDist) {
			// close to first, consolidate to first
			pi.setLocation(segmentOne[0]);
		} else if (pi.distanceSq(segmentOne[1]) < minimumDist) {
			// close to endpoint, consolidate to second
			pi.setLocation(segmentOne[1]);
		} else {
			List<Point> foundPoints = pointsFor(newPoints, segmentOne);
			for (Point existingPoint : foundPoints) {
				if (pi.distanceSq(existingPoint) < minimumDist) {
					// close to existing point, consolidate to one
					pi.setLocation(existingPoint);
					break;
				}
			}
			foundPoints.add(pi.clone());
		}
		candidatePoint.setLocation(pi);
		added.add(candidatePoint);
	}

	private static void splitAtCrossings(List<Point[]> points, double minimumDistance) {
		minimumDistance = minimumDistance * minimumDistance;
		Set<Point> allPoints = new LinkedHashSet<>();
		for (Point[] pts : points) {
			allPoints.add(pts[ 0 ]);
			allPoints.add(pts[ 1 ]);
		}
		Map<Point[], List<Point>> newPoints = new LinkedHashMap<>();
		Point pi = new Point();
		for (int i = 0; i < points.size() - 1; i++) {
			Point[] segmentOne = points.get(i);
			for (int j = i + 1; j < points.size(); j++) {
				Point[] segmentTwo = points.get(j);
				Point found = intersectionOf(segmentOne, segmentTwo, pi);
				if (found != null) {
					// Near some other point, not just this point
					for (Point existingPoint : allPoints) {
						if (pi.distanceSq(existingPoint) < minimumDistance) {
							pi.setLocation(existingPoint);
							break;
						}
					}
					pointsFor(newPoints, segmentOne).add(pi.clone());
					pointsFor(newPoints, segmentTwo).add(pi.clone());
				}
			}
		}
		for (Map.Entry<Point[], List<Point>> entry : newPoints.entrySet()) {
			Point[] original = entry.getKey();
			List<Point[]> splitOfOriginal = splitSegment(original, entry.getValue());
			points.remove(original);
			points.addAll(splitOfOriginal);
		}
	}

	private static List<Point> pointsFor(Map<Point[], List<Point>> newPoints, Point[] segment) {
		List<Point> points = newPoints.get(segment);
		if (points == null) {
			points = new LinkedList<>();
			points.add(segment[0]);
			points.add(segment[1]);
			newPoints.put((segment), points);
		}
		return points;
	}

	/**
	 * Convert a collection of obstacle objects into a list of
	 * segments used to represent edge constraints
	 * @param obstacles
	 * @return The random access list of segments (point pairs)
	 */
	private static List<Point[]> toSegments(Collection<Obstacle> obstacles) {
		List<Point[]> segments = new ArrayList<>(obstacles.size());
		for (Obstacle obstacle : obstacles) {
			Point p1 = obstacle.getP1();
			Point p2 = obstacle.getP2();
			segments.add( new Point[] { p1.clone(), p2.clone() });
		}
		return segments;
	}

	private static void removeDegenerate(List<Point[]> segments) {
		Iterator<Point[]> iter = segments.iterator();
		while (iter.hasNext()) {
			if (isDegenerate(iter.next())) {
				iter.remove();
			}
		}
	}

	private static boolean isDegenerate(Point[] segment) {
		return samePoint(segment[0], segment[1]);
	}

	private static void removeDuplicates(List<Point[]> segments) {
		for (int i = 0; i < segments.size() - 1; i++) {
			Point[] outerSegment = segments.get(i);
			for (int j = i + 1; j < segments.size(); j++) {
				Point[] innerSegment = segments.get(j);
				if (isSameSegment(outerSegment, innerSegment)) {
					segments.remove(j);
					// Go backward so we check this one against others again (it moved)
					j--;

				}
			}
		}
	}

	private static boolean isSameSegment(Point[] segmentOne, Point[] segmentTwo) {
		if (samePoint(segmentOne[0], segmentTwo[0]) && samePoint(segmentOne[1], segmentTwo[1])) {
			return true;
		} else if (samePoint(segmentOne[0], segmentTwo[1]) && samePoint(segmentOne[1], segmentTwo[0])) {
			return true;
		}
		return false;
	}

	private static boolean crosses(Point a, Point b, Point c, Point d) {
		return Line2D.linesIntersect( a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y );
	}

	/**
	 * Return the point of intersection for the given segments, or null if the segments
	 * do not intersect. If they do intersect, then if @param pi is not null, then it is
	 * set and returned, otherwise a new {@link Point} will be returned
	 *
	 * @param segmentOne
	 * @param segmentTwo
	 * @param pi
	 * @return
	 */
	private static Point intersectionOf(Point[] segmentOne, Point[] segmentTwo, Point pi) {
		return computeIntersection( segmentOne[ 0 ], segmentOne[ 1 ], segmentTwo[ 0 ], segmentTwo[ 1 ], pi );
	}

	private static Point computeIntersection(Point a, Point b, Point c, Point d, Point pi) {
		if (!crosses(a, b, c, d)) {
			return null;
		}

		double x2subx = b.x - a.x;
		// vector from: end point of segA to start point
		double y2suby = b.y - a.y;

		double x4subx3 = d.x - c.x;
		double y4suby3 = d.y - c.y;
		double denominator = (x4subx3 * y2suby) - (y4suby3 * x2subx);
		if (denominator == 0.0) {
			return null;
		}
		double t1 = (-x4subx3 * (a.y - c.y) + y4suby3 * (a.x - c.x)) / denominator;
		if (t1 == 0.0 || t1 == 1.0) {
			return null;
		}

		double x = a.x + (t1 * (x2subx));
		double y = a.y + (t1 * (y2suby));
		if (pi == null) {
			return new Point(x, y);
		}
		return pi.setLocation(x, y);
	}

	private static double distanceToSegment(Point[] segment, Point p, Point closest) {
		double a = segment[ 1 ].x - segment[ 0 ].x;
		double b = segment[ 1 ].y - segment[ 0 ].y;
		double scale = Utilities.getLength(a, b);
		if (scale < MIN_LENGTH) {
			closest.x = segment[ 0 ].x;
			closest.y = segment[ 0 ].y;
			return Utilities.getDistanceSq(p.x, p.y, closest.x, closest.y);
		}
		double ax = a / scale;
		double ay = b / scale;

		double u = ax * (p.x - segment[ 0 ].x) + ay * (p.y - segment[ 0 ].y);
		if (u <= 0.0) {
			closest.x = segment[ 0 ].x;
			closest.y = segment[ 0 ].y;
		} else {
			if (u >= scale) {
				closest.x = segment[ 1 ].x;
				closest.y = segment[ 1 ].y;
			} else {
				// u is between 0 and scale
				closest.x = segment[ 0 ].x + ax * u;
				closest.y = segment[ 0 ].y + ay * u;
			}
		}
		return Utilities.getDistanceSq(p.x, p.y, closest.x, closest.y);
	}

	private static boolean samePoint(Point p1, Point p2) {
		double distSq = Utilities.getDistanceSq(p1.x, p1.y, p2.x, p2.y);
		if (distSq < SAME_POINT_EPSILON_SQ) {
			return true;
		}
		return false;
	}

	private static Point pointAlong(Point lineStart, Point lineEnd, double segmentLength, double amountAlong, Point pi) {

		// This is the slope of your line, and also the step.
		double dx = (lineEnd.x - lineStart.x) / segmentLength;
		double dy = (lineEnd.y - lineStart.y) / segmentLength;

		// This calculates your point.
		double x = lineStart.x + (dx * amountAlong);
		double y = lineStart.y + (dy * amountAlong);
		if (pi == null) {
			return new Point(x, y);
		}
		pi.setLocation(x, y);
		return pi;
	}
	private static final class SegmentLengthComparator implements Comparator<Point[]> {
		public int compareLengths(Point[] segmentOne, Point[] segmentTwo) {
			double lengthSqOne = Utilities.getDistanceSq(segmentOne[0].x, segmentOne[0].y, segmentOne[1].x, segmentOne[1].y);
			double lengthSqTwo = Utilities.getDistanceSq(segmentTwo[0].x, segmentTwo[0].y, segmentTwo[1].x, segmentTwo[1].y);
			return Double.compare(lengthSqTwo, lengthSqOne);
		}
		@Override
		public int compare(Point[] one, Point[] two) {
			return compareLengths(one, two);
		}
	}
	private static final class PointDistanceComparator implements Comparator<Point> {

		private Point origin;

		private PointDistanceComparator(Point origin) {
			this.origin = origin;
		}

		public int compareDistance(Point one, Point two) {
			double distOne = Utilities.getDistanceSq(origin.x, origin.y, one.x, one.y);
			double distTwo = Utilities.getDistanceSq(origin.x, origin.y, two.x, two.y);
			return Double.compare(distOne, distTwo);
		}
		@Override
		public int compare(Point one, Point two) {
			return compareDistance(one, two);
		}
	}
}
