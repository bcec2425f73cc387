/*
 * Turns a curve made of line and arc segments into a flat filled slab. The segments are flattened
 * into one polygon at a single height, and the polygon is triangulated by ear clipping. Every
 * triangle is written twice: once at the curve's start z plus the height with normal +z, and once,
 * in reversed order, at the start z with normal -z. Disabled params clear all arrays instead.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.params.CurveParams;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3f;

public class CircularCurveMesh extends MarkupCurveMesh {

	@Override
	public void setGeometry(CurveParams curveParams) {
		// A disabled curve leaves vertices, indices and normals null, so no mesh remains.
		if(!curveParams.enabled) {
			vertices = null;
			indices = null;
			normals = null;
			return;
		}
		CircularCurve curve = curveParams.curve;
		float baseZ = (float) curveParams.height;
		curve.isClosed();
		int segments = curve.getSegmentCount();

		List<Point3f[]> triangles = new LinkedList<Point3f[]>();

		LinkedList<Point3f> polygon = new LinkedList<Point3f>();

		float baseVertexZ = (float) curve.getSegment(0).getStartZ();

		for (int i = 0; i < segments; ++i) {
			MarkupSegment segment = curve.getSegment(i % segments);
			if (segment instanceof MarkupSegmentLine) {
				float x = (float) segment.getStartX();
				// A line contributes only its start point, because the following segment's first
				// point closes it; y is negated for these points.
				float y = -(float) segment.getStartY();
				polygon.add(new Point3f(x, y, baseVertexZ + baseZ));
			} else if (segment instanceof MarkupSegmentArc) {
				MarkupSegmentArc arc = ((MarkupSegmentArc) segment);
				// Each arc is loaded twice, once with true and once with false, and each load
				// appends arcSteps points without its final end point.
				arcSampler.load(arc, true);
				addArcPoints(polygon, arcSampler, baseZ + baseVertexZ);
				arcSampler.load(arc, false);
				addArcPoints(polygon, arcSampler, baseZ + baseVertexZ);
			}
		}

		// Sum of the signed corner cross products. Its sign is taken as the polygon's orientation
		// for all later ear tests.
		double averageWinding = 0;
		for (int i = 0; i < polygon.size(); ++i) {
			Point3f a = polygon.get(i);
			Point3f b = polygon.get((i + 1) % polygon.size());
			Point3f c = polygon.get((i + 2) % polygon.size());
			double best = GeometryUtil.crossXY(a, b, c);
			averageWinding += best;
		}

		// ear clipping: each pass cuts off every ear found
		Set<Point3f> removePoints = new HashSet<Point3f>();
		// Each pass marks ears and collinear middle points in removePoints and removes them only
		// after the scan, so positions stay fixed while scanning.
		while (polygon.size() > 2) {
			int pointsChecked = polygon.size();
			removePoints.clear();
			for (int i = 0; i <= pointsChecked - 2; ++i) {
				Point3f a = polygon.get(i);
				Point3f b = polygon.get((i + 1) % pointsChecked);
				Point3f c = polygon.get((i + 2) % pointsChecked);
				// Skips a corner whose first point is already marked, so two overlapping ears are
				// not cut in the same pass.
				if (removePoints.contains(a)) {
					continue;
				}
				double best = GeometryUtil.crossXY(a, b, c);
				// A collinear middle point is dropped without producing a triangle.
				if (best == 0.0) {
					removePoints.add(b);
					continue;
				}
				// An ear must turn the same way as the whole polygon and contain no other polygon
				// point.
				if (Math.signum(best) != Math.signum(averageWinding) || !isEmptyTriangle(polygon, a, b, c)) {
					continue;
				}
				removePoints.add(b);
				// Stores the triangle so that it winds the same way for either orientation of the
				// polygon.
				if (averageWinding > 0) {
					triangles.add(new Point3f[] { a, b, c });
				} else {
					triangles.add(new Point3f[] { a, c, b });
				}
			}
			for (Point3f point : removePoints) {
				polygon.remove(point);
			}

			// A pass that removes nothing ends the loop, so a polygon without any ear cannot loop
			// forever.
			if (pointsChecked == polygon.size()) {
				break;
			}
		}

		// Each triangle is written twice (top and bottom). For example, 4 triangles give 8 index
		// entries, 24 vertices and 72 floats per array.
		indexCount = 2 * triangles.size();
		vertexCount = indexCount * 3;

		vertices = new float[vertexCount * 3];
		normals = new float[vertexCount * 3];
		indices = new int[indexCount];
		// writeOffset counts triangles across both addTriangles calls, so the bottom face follows
		// the top face.
		writeOffset = 0;

		List<Point3f[]> bottomFace = new LinkedList<Point3f[]>();
		// Rearranging the bottom
		for (Point3f[] triangle : triangles) {
			Point3f[] bottomTriangle = new Point3f[3];
			for (int i = 0; i < triangle.length; i++) {
				bottomTriangle[i] = new Point3f(triangle[i]);
				bottomTriangle[i].z = baseVertexZ;
			}
			// Swapping the second and third vertices flips the winding so the bottom face points
			// down.
			bottomFace.add(new Point3f[] { bottomTriangle[0], bottomTriangle[2], bottomTriangle[1] });
		}
		addTriangles(triangles, new Point3f(0, 0, 1));
		addTriangles(bottomFace, new Point3f(0, 0, -1));
	}

	private void addTriangles(List<Point3f[]> topFace, Point3f vertex) {
		for (Point3f[] triangle : topFace) {
			GeometryUtil.writeVertices(vertices, writeOffset * 9, triangle);
			GeometryUtil.writeVertices(normals, writeOffset * 9, vertex, vertex, vertex);
			// Each index entry holds 3, the vertex count of its triangle; triangle n occupies 9
			// floats starting at n * 9.
			indices[writeOffset] = 3;
			writeOffset++;
		}
	}

	private boolean isEmptyTriangle(List<Point3f> polygon, Point3f a, Point3f b, Point3f c) {
		for (Point3f point : polygon) {
			// Identity comparison, so another point with the same coordinates is still tested.
			if (point == a || point == b || point == c) {
				continue;
			}
			if (isPointInTriangle(a, b, c, point)) {
				return false;
			}
		}
		return true;
	}

	private boolean isPointInTriangle(Point3f a, Point3f b, Point3f c, Point3f point) {
		double d1 = GeometryUtil.crossXY(a, b, point);
		double d2 = GeometryUtil.crossXY(b, c, point);
		double d3 = GeometryUtil.crossXY(c, a, point);

		// Zero counts as inside, so a point lying on an edge also blocks the ear.
		return (d1 >= 0 && d2 >= 0 && d3 >= 0) || (d1 <= 0 && d2 <= 0 && d3 <= 0);
	}
	
	/**
	 * Adds arcSteps points from startAngle on; the arc's end point itself is not added.
	 */
	protected void addArcPoints(List<Point3f> points, ArcParams arcParams, final float baseZ) {
		// With arcSteps 8 and an angle of π/2 the step is π/16, giving points for i = 0 to 7.
		final int segmentCount = arcSteps;
		final double altitude = arcParams.angleFactor * arcParams.angle / segmentCount;
		for (int i = 0; i < segmentCount; ++i) {
			final double angle = arcParams.startAngle + altitude * i;
			double x = arcParams.radius * Math.cos(angle) + arcParams.centerX;
			double y = arcParams.radius * Math.sin(angle) + arcParams.centerY;
			points.add(new Point3f((float) x, (float) y, baseZ));
		}
	}
}
