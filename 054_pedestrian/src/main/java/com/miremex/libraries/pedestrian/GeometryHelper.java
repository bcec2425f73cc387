/*
 * Static 2D geometry routines on PedPoint2D, PedLine and PolyLine: distances delegated to
 * Utilities, points at a given distance along segments and polylines, closest points and
 * projections, segment intersection through Line2D and GeometryUtils, and polygon centroid, area,
 * containment and triangle tests. Overloads taking objects unpack coordinates and forward to
 * coordinate versions. Several point-producing methods accept an optional PedPoint2D that is
 * filled and returned instead of allocating a new one. No static method keeps state between calls;
 * the only instance state is the count and block class array set by the private constructor.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Utilities;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;
import com.miremex.engine.graph.algorithms.triangulation.Triangle;

import java.awt.geom.Line2D;
import java.util.Iterator;

@SuppressWarnings("serial")
class GeometryHelper {

	private static double pi = Math.PI;
	private static double twoPi = Math.PI * 2;
	private static double halfPi = Math.PI * 0.5;
	private static double threeHalfPi = Math.PI * 1.5;

	// * Segment
	
	public static double distance(PedPoint2D p1, PedPoint2D p2) {
		return Utilities.getDistance(p1.x, p1.y, p2.x, p2.y);
	}
	
	public static double distanceSq(PedPoint2D p1, PedPoint2D p2) {
		return Utilities.getDistanceSq(p1.x, p1.y, p2.x, p2.y);
	}
	
	private static double distance(double x1, double y1, double x2, double y2) {
		return Utilities.getDistance(x1, y1, x2, y2);
	}
	
	private static double distanceSq(double x1, double y1, double x2, double y2) {
		return Utilities.getDistanceSq(x1, y1, x2, y2);
	}

	private static double length(double dx, double dy) {
		return Utilities.getLength(dx, dy);
	}

	private static double lengthSq(double dx, double dy) {
		return Utilities.getLengthSq(dx, dy);
	}
	
	public static double distanceToSegment(PedLine line, PedPoint2D p) {
		return distanceToSegment(line.getVertex(0), line.getVertex(1), p);
	}

	private static double distanceToSegment(PedPoint2D a, PedPoint2D b, PedPoint2D p) {
		return Utilities.getDistanceFromPointToSegment(a.x, a.y, b.x, b.y, p.x, p.y);
	}

	public static double distanceToSegmentSq(PedLine line, PedPoint2D p) {
		return distanceToSegmentSq(line.getVertex(0), line.getVertex(1), p);
	}

	public static double distanceToSegmentSq(PedPoint2D a, PedPoint2D b, PedPoint2D p) {
		return Utilities.getDistanceFromPointToSegmentSq(a.x, a.y, b.x, b.y, p.x, p.y);
	}

	// * Segment trajectory

	private static PedPoint2D pointAlongPath(PolyLine path, double distance) {	
		return pointAlongPath(path, distance, null);
	}

	/**
	 * Walks the vertices summing segment lengths; at the first segment where the running total
	 * reaches distance, the part beyond the previous total is measured along that segment. For
	 * (0,0),(3,0),(3,4) and distance 5, the first segment ends at 3, the second reaches 7, and 5 -
	 * 3 = 2 along it gives (3,2). Returns null when distance exceeds the path length or the path
	 * has fewer than two vertices.
	 */
	public static PedPoint2D pointAlongPath(PolyLine path, double distance, PedPoint2D p) {	
		PedPoint2D[] points = path.getVertices();
		double distAlongPath = 0.0;
	
		for (int i = 1; i < points.length; i++) {
			PedPoint2D start = points[i - 1];
			PedPoint2D end = points[i];
			double dist = distAlongPath;
			distAlongPath += distance(start, end);
			
			if (distAlongPath >= distance) {
				distance -= dist;
				return pointOnSegment(start, end, distance, p);
			}
		}
		
		return null;
		
	}

	public static PedPoint2D pointOnSegment(PedLine line, double distance) {
		return pointOnSegment(line, distance, null);
	}

	public static PedPoint2D pointOnSegment(PedLine line, double distance, PedPoint2D p) {
		return pointOnSegment(line.getVertex(0), line.getVertex(1), distance, p);
	}

	public static PedPoint2D pointOnSegment(PedPoint2D a, PedPoint2D b, double distance) {
		return pointOnSegment(a, b, distance, null);
	}

	public static PedPoint2D pointOnSegment(PedPoint2D a, PedPoint2D b, double distance, PedPoint2D p) {
		return pointOnSegment(a.x, a.y, b.x, b.y, distance, p);
	}
	
	private static PedPoint2D pointOnSegment(double x1, double y1, double x2, double y2, double distance) {
		return pointOnSegment(x1, y1, x2, y2, distance, null);
	}
	
	/**
	 * Moves distance units from (x1,y1) toward (x2,y2) along the unit direction; distance is not
	 * clamped, so values outside [0, length] land beyond an endpoint, and a zero-length segment
	 * yields NaN coordinates. When p is given it is overwritten and returned.
	 */
	private static PedPoint2D pointOnSegment(double x1, double y1, double x2, double y2, double distance, PedPoint2D p) {
		double length = GeometryHelper.distance(x1, y1, x2, y2);
		double unitX = (x2 - x1) / length;
		double unitY = (y2 - y1) / length;
		double pointX = x1 + unitX * distance;
		double pointY = y1 + unitY * distance;
		
		if (p == null) return new PedPoint2D(pointX, pointY);
		
		p.set(pointX, pointY);
		return p;
		
	}

	private static PedPoint2D closestPointOnSegment(PedLine line, PedPoint2D p) {
		return closestPointOnSegment2(line, null);
	}
	
	private static PedPoint2D closestPointOnSegment2(PedLine line, PedPoint2D p) {
		return closestPointOnSegment(line.getVertex(0), line.getVertex(1), null);
	}

	private static PedPoint2D closestPointOnSegment(PedPoint2D a, PedPoint2D b, PedPoint2D p) {
		return closestPointOnSegment(a, b, p, null);
	}
	
	private static PedPoint2D closestPointOnSegment(PedPoint2D a, PedPoint2D b, PedPoint2D p, PedPoint2D result) {
		return closestPointOnSegment(a.x, a.y, b.x, b.y, p.x, p.y, null);
	}
	
	private static PedPoint2D closestPointOnSegment(double x1, double y1, double x2, double y2, double px, double py) {
		return closestPointOnSegment(x1, y1, x2, y2, px, py, null);
	}

	/**
	 * t is the length of AP projected onto the unit vector of AB, compared against the length of
	 * AB to clamp to an endpoint. For A(0,0), B(4,0): P(2,3) gives t = 2 and the point (2,0),
	 * while P(-1,1) gives t = -1 and the point A.
	 */
	private static PedPoint2D closestPointOnSegment(double x1, double y1, double x2, double y2, double px, double py, PedPoint2D result) {
		// A(x1, y1), B(x2, y2), P(px, py)
		if (result == null) result = new PedPoint2D();
		
		double dxAB = x2 - x1;
		double dyAB = y2 - y1;
		double dxAP = px - x1;
		double dyAP = py - y1;
		double sqrLengthAB = length(dxAB, dyAB);
		double unitX = dxAB / sqrLengthAB;
		double unitY = dyAB / sqrLengthAB;
		double t = 0;
		if ((t = dxAP * unitX + dyAP * unitY) <= 0) {
			result.x = x1;
			result.y = y1;
		} else if (t >= sqrLengthAB) {
			result.x = x2;
			result.y = y2;
		} else {
			result.x = x1 + unitX * t;
			result.y = y1 + unitY * t;
		}

		return result;
	}
	
	private static PedPoint2D closestPointOnSegment2(double x1, double y1, double x2, double y2, double x0, double y0) {
		PedPoint2D result = new PedPoint2D();
		setClosestPointOnSegment(result, x1, y1, x2, y2, x0, y0);
		return result;
	}

	private static void setClosestPointOnSegment(PedPoint2D p, double x1, double y1, double x2, double y2, double x0, double y0){
		// A zero-length segment would make the projection divide by zero, so the single point is
		// returned directly.
		if (x1 == x2 && y1 == y2) {
			p.set(x1, y1);
			return;
		}

		projectOntoLine(p, x1, y1, x2, y2, x0, y0);
		// The projection lies on the infinite line; when it falls outside the segment the nearer
		// endpoint is used instead, with ties going to (x2,y2).
		boolean inRange = isWithinSegmentRange(p, x1, y1, x2, y2);

		if(!inRange){
			if(squaredDistance(x1, y1, x0, y0) < squaredDistance(x2, y2, x0, y0)){
				p.x = x1;
				p.y = y1;
			} else {
				p.x = x2;
				p.y = y2;
			}
		}
	}

	private static final void projectOntoLine(PedPoint2D q, double x1, double y1, double x2, double y2, double x0, double y0){
		// Writes the line as a*x + b*y + c = 0 and places q at the foot of the perpendicular from
		// (x0,y0). For the line (0,0)-(4,0) and point (2,3): a = 0, b = -4, c = 0, d = 8, giving q
		// = (2,0).
		double a = y2 - y1;
		double b = x1 - x2;
		double c = x2 * y1 - x1 * y2;
		double d = a * y0 - b * x0;
		double invertedSquareLength = 1d / (a * a + b * b);
		q.set(-(a * c + b * d) * invertedSquareLength,  (-b * c + a * d) * invertedSquareLength);
	}

	private static final boolean isWithinSegmentRange(PedPoint2D p, double x1, double y1, double x2, double y2){
		// Only the axis along which the segment spans more is tested, with inclusive bounds for
		// either direction, so a point off the line still passes when its coordinate on that axis
		// lies inside the span.
		if(Math.abs(x2 - x1) > Math.abs(y2 - y1)){
			if((x2 >= x1 && x2 >= p.x && p.x >= x1) || (x2 < x1 && x1 >= p.x && p.x >= x2))
				return true;
		}
		else {
			if((y2 >= y1 && y2 >= p.y && p.y >= y1) || (y2 < y1 && y1 >= p.y && p.y >= y2))
				return true;
		}
		return false;
	}

	private static double squaredDistance(double x1, double y1, double x2, double y2) {
        double diffX = x2 - x1;
        double diffY = y2 - y1;
        return diffX * diffX + diffY * diffY;
    }

    private static double squaredLength(double x, double y) {
        return x * x + y * y;
    }
	
	private static boolean isPointNearSegment(PedLine line, PedPoint2D p, double tolerance) {
		
		PedPoint2D p1 = line.getVertex(0);
		PedPoint2D p2 = line.getVertex(1);
		
		// A point outside the segment's extent fails at once; axis-parallel segments then pass
		// without the tolerance test, since the ratio below would divide by zero.
		if (!isWithinSegmentRange(p, p1.x, p1.y, p2.x, p2.y)) return false;
		
		double x = p2.x - p1.x;
		double y = p2.y - p1.y;

		// Avoid 'line is parallel to axis' cases
		if (x == 0 || y == 0) return true;
		
		if ((p.x - p1.x)/x - (p.y - p1.y)/y < tolerance) return true;
		
		return false;
	}
	
	static boolean segmentsIntersect(PedPoint2D p1, PedPoint2D p2, PedPoint2D p3, PedPoint2D p4) {
		// Line2D.linesIntersect treats the arguments as closed segments, so touching endpoints and
		// collinear overlap count as intersecting.
		return Line2D.linesIntersect(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
	}

	
	static PedPoint2D segmentIntersection(PedLine line1, PedLine line2) {
		return segmentIntersection(line1.getVertex(0), line1.getVertex(1), line2.getVertex(0), line2.getVertex(1));
	}

	private static PedPoint2D segmentIntersection(PedPoint2D lineStart1, PedPoint2D lineEnd1, PedPoint2D lineStart2, PedPoint2D lineEnd2) {

		GeometryUtils.Point intersection =
				GeometryUtils.intersectionSegments(lineStart1.x, lineStart1.y, lineEnd1.x, lineEnd1.y,
						lineStart2.x, lineStart2.y, lineEnd2.x, lineEnd2.y, false);

		// A null result from GeometryUtils means no intersection point and is passed on as null.
		if(intersection == null) {
			return null;
		} else {
			return new PedPoint2D(intersection.getX(), intersection.getY());
		}

	}

	private static PedPoint2D segmentIntersection(double a1x, double a1y, double a2x, double a2y, double b1x, double b1y, double b2x, double b2y) {
		GeometryUtils.Point intersection = GeometryUtils.intersectionSegments(a1x, a1y, a2x, a2y, b1x, b1y, b2x, b2y, false);

		if(intersection == null) {
			return null;
		} else {
			return new PedPoint2D(intersection.getX(), intersection.getY());
		}

	}
	
	// * Path
	
	static PedPoint2D centroid(PolyLine path) {
		
		// Polygon centroid by the shoelace formula: each edge adds its cross term to area and to
		// the weighted vertex sums, the closing edge from the last vertex to the first is added
		// after the loop, and the sums are divided by six times the signed area. Square
		// (0,0),(2,0),(2,2),(0,2): cross terms 0, 4, 4, 0 give area 4, both sums are 24, and 24 /
		// 24 yields (1,1). Either winding works since the signs cancel; zero area divides by zero.
		PedPoint2D result = new PedPoint2D();
		PedPoint2D start, finish;
		
		double area = 0;
		
		start = finish = path.getVertex(0);
		
		for (int i = 0; i < path.getVertices().length - 1; i++) {
			PedPoint2D v0 = path.getVertex(i);
			finish = path.getVertex(i + 1);
			double d = (v0.x * finish.y - finish.x * v0.y);
			
			area += d;
			
			result.x += (v0.x + finish.x) * d;
			result.y += (v0.y + finish.y) * d;

		}

		double d = (finish.x * start.y - start.x * finish.y);
		
		area += d;
		result.x += (finish.x + start.x) * d;
		result.y += (finish.y + start.y) * d;
		
		d = 6 * (area * 0.5);
		
		result.x /= d;
		result.y /= d;
		
		return result;
		
	}
	
	private static PedPoint2D midpoint(PedLine line) {
		return midpoint(line.getVertex(0), line.getVertex(1));
	}

	private static PedPoint2D midpoint(PedPoint2D a, PedPoint2D b) {
		return new PedPoint2D((a.x + b.x) * 0.5, (a.y + b.y) * 0.5);
	}
	
	static boolean containsPoint(PolyLine path, PedPoint2D p ) {
		
		boolean result = false;
		PedPoint2D[] points = path.getVertices();
		PedPoint2D start, finish;
		
		// Fewer than three vertices cannot enclose an area, so the answer is false.
		if (points.length < 3) return false;
		
		finish = points[points.length - 1];
		
		
		for (int i = 0; i < points.length; i++) {
			start = points[i];
			PedPoint2D pi, pj;			
			
			if (start.x > finish.x) {
				pi = finish;
				pj = start;
			} else {
				pi = start;
				pj = finish;
			}
			
			// An edge counts when its x-span contains p.x (half-open, so a shared vertex is
			// counted once) and the edge lies above p at that x; each such edge flips the result,
			// so an odd count means inside.
			if (((start.x < p.x) == (p.x <= finish.x)) && (p.y - pi.y) * (pj.x - pi.x) < (pj.y - pi.y) * (p.x - pi.x))
				result = !result;
			
			

			finish = start;
				
		}
		
		return result;
		
	}

	static double orientation(PedPoint2D a, PedPoint2D b, PedPoint2D c) {
		double x = b.x - a.x;
		double y = b.y - a.y;

		// Equals the negative cross product of (b - a) and (c - a): for a(0,0), b(1,0), c(0,1), a
		// left turn, it gives -1, so negative means counterclockwise and positive clockwise in
		// y-up axes.
		return (c.x - a.x) * y - x * (c.y - a.y);
	}

	private static double distance2(PedPoint2D a, PedPoint2D b) {
		double x = b.x - a.x;
		double y = b.y - a.y;
		
		return Math.sqrt(x * x + y * y);
		
	}

	static boolean isSamePoint(PedPoint2D a, PedPoint2D b, double eps) {
		// Points count as the same when closer than 0.0001.
		if( distance2(a, b) < 0.0001)
			return true;
		
		return false;
	}
	
	
	static double area(PolyLine path) {
		
		// Shoelace sum over consecutive vertices plus the closing pair, halved; the absolute value
		// makes the result independent of winding, e.g. 4 for the square from (0,0) to (2,2).
		double result = 0;
		
		PedPoint2D[] points = path.getVertices();
		
		for (int i = 1; i < points.length; i++) {
			result += points[i].x * points[i - 1].y;
			result -= points[i - 1].x * points[i].y;
		}
		
		result += points[0].x * points[points.length-1].y;
		result -= points[points.length-1].x * points[0].y;
		
		result *= 0.5;
		
		return Math.abs(result);
		
	}
	
	GeometryHelper() { }

	private GeometryHelper(int count, Class<? extends PedBlock_xjal>... classes) {
		this.count = count;
		this.blockClasses = classes;
	}

	private static boolean equalPoints(PedPoint2D a, PedPoint2D b) {
		if (a == b) return true;
		// Exact coordinate equality, with no tolerance.
		if (a.getX() == b.getX() && a.getY() == b.getY()) return true;
		return false;
	}

	private static boolean sameSegment(PedLine lineA, PedLine lineB) {
		if (lineA == lineB) return true;
		// Segments match in either direction of travel.
		if (
			(equalPoints(lineA.getVertex(0), lineB.getVertex(0)) && equalPoints(lineA.getVertex(1), lineB.getVertex(1))) ||
				(equalPoints(lineA.getVertex(0), lineB.getVertex(1)) && equalPoints(lineA.getVertex(1), lineB.getVertex(0)))
		) return true;
		return false;
	}

	private static double orientation2(PedPoint2D a, PedPoint2D b, PedPoint2D c) {
		// Twice the signed area of triangle a, b, c measured from c: for a(0,0), b(1,0), c(0,1) it
		// gives 1, so positive means a, b, c run counterclockwise in y-up axes.
		return
				(a.getX() - c.getX()) * (b.getY() - c.getY()) -
						(b.getX() - c.getX()) * (a.getY() - c.getY());
	}



	private static double orientation(double ax, double ay, double bx, double by, double cx, double cy) {
		return
				(ax - cx) * (by - cy) -
						(bx - cx) * (ay - cy);
	}

	private static boolean triangleContainsPoint(Triangle triangle, PedPoint2D p) {

		Iterator<? extends Vertex> it = triangle.getVertices().iterator();

		// Only the first three vertices from the triangle's iterator are read.
		Vertex a = it.next();
		Vertex b = it.next();
		Vertex c = it.next();

		IVertexGeometryInfo posA = GeometryUtils.getGeometryInfo(a);
		IVertexGeometryInfo posB = GeometryUtils.getGeometryInfo(b);
		IVertexGeometryInfo posC = GeometryUtils.getGeometryInfo(c);

		// p is inside when it lies on the same side of all three edges, whichever way the triangle
		// winds; a point exactly on an edge gives 0, which is grouped with the non-negative side.
		boolean b1 = orientation(p.getX(), p.getY(), posA.getX(), posA.getY(), posB.getX(), posB.getY()) < 0.0;
		boolean b2 = orientation(p.getX(), p.getY(), posB.getX(), posB.getY(), posC.getX(), posC.getY()) < 0.0;
		boolean b3 = orientation(p.getX(), p.getY(), posC.getX(), posC.getY(), posA.getX(), posA.getY()) < 0.0;

		return ((b1 == b2) && (b2 == b3));

	}

	private static PedPoint2D toPoint(Vertex v) {

		IVertexGeometryInfo pos = GeometryUtils.getGeometryInfo(v);
		return new PedPoint2D(pos.getX(), pos.getY());
	}

	private static Displacement displacement(PedPoint2D a, PedPoint2D b) {
		Displacement d = new Displacement();

		// Vector from a to b.
		d.setDx(b.getX() - a.getX());
		d.setDy(b.getY() - a.getY());

		return d;

	}

	/**
	 * Set only by the private constructor; the package constructor leaves count at 0 and
	 * blockClasses null.
	 */
	int count;
	Class<? extends PedBlock_xjal>[] blockClasses;
}
