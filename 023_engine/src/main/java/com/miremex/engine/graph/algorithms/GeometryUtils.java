package com.miremex.engine.graph.algorithms;

import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Vertex;

import java.io.Serializable;
import java.util.Map;

/**
 * Geometry of graph vertices and edges: the geometry info attached to them, distances and segment
 * intersections.
 */
public final class GeometryUtils {

	private GeometryUtils() {
		throw new UnsupportedOperationException();
	}

	/**
	 * A point of the plane.
	 */
	public static class Point implements Serializable {
		private static final long serialVersionUID = 1L;

		public double x;
		public double y;

		public Point() {
		}

		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public double getX() {
			return x;
		}

		public double getY() {
			return y;
		}

		@Override
		public String toString() {
			return "(" + x + ", " + y + ")";
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends IVertexGeometryInfo> T addGeometryInfo(Vertex vertex, IGeometryInfoFactory factory, Map<String, Object> attributes) {
		if (vertex == null) {
			throw new IllegalArgumentException("Argument 'vertex' is null");
		}
		if (factory == null) {
			throw new IllegalArgumentException("Argument 'factory' is null");
		}
		IVertexGeometryInfo info = factory.createVertexInfo(vertex, attributes);
		vertex.addInfo(GraphNodeInfos.Geometry.getName(), info);
		return (T) info;
	}

	@SuppressWarnings("unchecked")
	public static <T extends IEdgeGeometryInfo> T addGeometryInfo(Edge edge, IGeometryInfoFactory factory, Map<String, Object> attributes) {
		if (edge == null) {
			throw new IllegalArgumentException("Argument 'edge' is null");
		}
		if (factory == null) {
			throw new IllegalArgumentException("Argument 'factory' is null");
		}
		IEdgeGeometryInfo info = factory.createEdgeInfo(edge, attributes);
		edge.addInfo(GraphNodeInfos.Geometry.getName(), info);
		return (T) info;
	}

	/**
	 * Throws when the vertex has no geometry info.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IVertexGeometryInfo> T getGeometryInfo(Vertex vertex) {
		if (vertex == null) {
			throw new IllegalArgumentException("Argument 'vertex' is null");
		}
		if (!vertex.isSupportedInfo(GraphNodeInfos.Geometry.getName())) {
			throw new IllegalArgumentException("Argument 'vertex' not supported geometry info");
		}
		return (T) vertex.getInfo(GraphNodeInfos.Geometry.getName());
	}

	public static double getDistance(Vertex v1, Vertex v2) {
		IVertexGeometryInfo g1 = getGeometryInfo(v1);
		IVertexGeometryInfo g2 = getGeometryInfo(v2);
		double dx = g2.getX() - g1.getX();
		double dy = g2.getY() - g1.getY();
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Tells whether the segments of two edges meet (see {@link #intersectionSegments}).
	 */
	public static boolean isIntersectedLine(Edge e1, Edge e2, boolean excludeEnds) {
		IVertexGeometryInfo a1 = getGeometryInfo(e1.getSource());
		IVertexGeometryInfo a2 = getGeometryInfo(e1.getTarget());
		IVertexGeometryInfo b1 = getGeometryInfo(e2.getSource());
		IVertexGeometryInfo b2 = getGeometryInfo(e2.getTarget());
		return intersectionSegments(new Point(), a1.getX(), a1.getY(), a2.getX(), a2.getY(),
				b1.getX(), b1.getY(), b2.getX(), b2.getY(), excludeEnds) != null;
	}

	public static Point intersectionSegments(double x1, double y1, double x2, double y2,
	                                         double x3, double y3, double x4, double y4, boolean excludeEnds) {
		return intersectionSegments(new Point(), x1, y1, x2, y2, x3, y3, x4, y4, excludeEnds);
	}

	/**
	 * Finds the point where segment (x1,y1)-(x2,y2) crosses segment (x3,y3)-(x4,y4), stores it in
	 * result and returns result; returns null when the segments don't meet or are parallel. With
	 * excludeEnds a meeting at an end of either segment doesn't count.
	 */
	public static Point intersectionSegments(Point result, double x1, double y1, double x2, double y2,
	                                         double x3, double y3, double x4, double y4, boolean excludeEnds) {
		double dx1 = x2 - x1;
		double dy1 = y2 - y1;
		double dx2 = x4 - x3;
		double dy2 = y4 - y3;
		double d = dx1 * dy2 - dy1 * dx2;
		if (d == 0) {
			return null;
		}
		// parameters of the crossing along each segment, 0 at its start and 1 at its end
		double t = ((x3 - x1) * dy2 - (y3 - y1) * dx2) / d;
		double u = ((x3 - x1) * dy1 - (y3 - y1) * dx1) / d;
		if (excludeEnds ? (t <= 0 || t >= 1 || u <= 0 || u >= 1) : (t < 0 || t > 1 || u < 0 || u > 1)) {
			return null;
		}
		result.x = x1 + t * dx1;
		result.y = y1 + t * dy1;
		return result;
	}
}
