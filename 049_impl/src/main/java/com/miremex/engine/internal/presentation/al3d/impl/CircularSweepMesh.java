/*
 * Builds triangle-strip geometry for a tube of given radius around the segment from start to end.
 * setEndpoints or setupFrame must run first: they store the endpoints, the radius, the axis and a
 * radial and tangent pair at each end. buildGeometry then rotates those pairs through a full turn
 * to place the ring points. Each angular step writes a side strip, its reversed copy and optional
 * cap strips chosen by flags 0x10 and 0x20, and adjustFlags returns the matching strip count.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

/**
 * Generates a mesh to sweep a circular cross-section along line segment
 *
 */
public class CircularSweepMesh extends GeometryBuilder {

	public void setEndpoints(Point3f lineStart, Point3f lineEnd, double radius) {
		this.radius = (float)radius;
		start.set(lineStart);
		end.set(lineEnd);
		GeometryUtil.directionBetween(axis, start, end);

		// A zero-length axis leaves a zero frame, so every ring point collapses onto the
		// endpoints.
		if (GeometryUtil.isZero(axis.length())) {
			startRadial.set(0,0,0);
			startTangent.set(startRadial);
			endRadial.set(startRadial);
			endTangent.set(startRadial);
		} else {
			axisReverse.set(axis); axisReverse.scale(-1);

			// The radial is the derivative of the axis direction by the polar angle, so it is
			// perpendicular to a unit-length axis; acos needs axis.z within [-1, 1]. Example: axis
			// (0,0,1) gives theta 0, phi 0, radial (1,0,0) and tangent (0,1,0).
			double theta = Math.acos(axis.z);      // polar angle
			double phi = Math.atan2(axis.y, axis.x);    // azimuth angle

			float cosPhi = (float)Math.cos(phi);
			float cosTheta = (float)Math.cos(theta);

			float sinPhi = (float)Math.sin(phi);
			float sinTheta = (float)Math.sin(theta);

			// radial vector
			startRadial.set(cosPhi*cosTheta, sinPhi*cosTheta, -sinTheta);
			// tangent to radial in XY plane
			startTangent.set(-sinPhi, cosPhi, 0);
			// same for end point
			endRadial.set(startRadial);
			endTangent.set(startTangent);
		}
	}
	/**
	 * Unlike setEndpoints, each end gets its own radial pointing toward etGiven, and the tangent
	 * there is axis × radial, normalized; the radial itself is not made perpendicular to the axis.
	 */
	public void setupFrame(Point3f lineStart, Point3f lineEnd, Point3f etGiven, double radius)  {
		this.radius = (float)radius;
		start.set(lineStart);
		end.set(lineEnd);
		GeometryUtil.directionBetween(axis, start, end);

		axisReverse.set(axis); axisReverse.scale(-1);

		GeometryUtil.directionBetween(startRadial, start, etGiven);
		GeometryUtil.directionBetween(endRadial, end, etGiven);

		startTangent.cross(axis, startRadial);
		GeometryUtil.normalize(startTangent);

		endTangent.cross(axis, endRadial);
		GeometryUtil.normalize(endTangent);
	}

	/**
	 * Sets destination to cos(angle)·a + sin(angle)·b, a rotation in the plane of a and b when
	 * they are orthonormal; angle π/2 gives b and π gives −a.
	 */
	public static Vector3f rotateVector(Vector3f destination, Vector3f a, Vector3f b, double angle) {
		float ca = (float)Math.cos(angle);
		float cb = (float)Math.sin(angle);
		destination.set(ca * a.x + cb * b.x, ca * a.y + cb * b.y, ca * a.z + cb * b.z);
		return destination;
	}

	@Override
	public int buildGeometry(float[] vertices, float[] normals, int[] stripCount, int offset, int flags) {
		int startOffset = offset;

		double angle = 0;
		double delta = 2 * Math.PI / segmentCount;

		for(int i=0; i< segmentCount; i++) {
			double alpha = startAngle + angle;

			// radial vectors at both ends for this angle and the next one
			rotateVector(startNormalA, startRadial, startTangent, alpha);
			rotateVector(startNormalB, startRadial, startTangent, alpha + delta);
			rotateVector(endNormalA, endRadial, endTangent, alpha);
			rotateVector(endNormalB, endRadial, endTangent, alpha + delta);
			// sweepNormals holds these same four vectors, so this scales all of them by radius to
			// give offsets from the endpoints; the normals written below are these scaled vectors.
			sweepNormals.forEach(n -> n.scale(radius));

			GeometryUtil.sum(startPointA, start, startNormalA);
			GeometryUtil.sum(endPointA, end, endNormalA);

			GeometryUtil.sum(startPointB, start, startNormalB);
			GeometryUtil.sum(endPointB, end, endNormalB);

			angle += delta;
			stripCount[offset] = 4;
			// sweep surface

			GeometryUtil.writeVertices(vertices, offset * 12, new Tuple3f[]{startPointA, startPointB, endPointA, endPointB});
			// Each strip holds four vertices, i.e. 12 floats, so strip index offset maps to float
			// index offset * 12 in both arrays.
			GeometryUtil.writeVertices(normals, offset * 12, new Tuple3f[]{startNormalA, startNormalB, endNormalA, endNormalB});
			offset++;

			// Negating the normals and swapping each A/B pair writes the same quad facing the
			// other way; the next iteration recomputes the normals, so the negation does not carry
			// over.
			sweepNormals.forEach(n -> n.scale(-1));
			stripCount[offset] = 4;
			GeometryUtil.writeVertices(vertices, offset * 12, new Tuple3f[]{startPointB, startPointA, endPointB,  endPointA});
			GeometryUtil.writeVertices(normals, offset * 12, new Tuple3f[]{startNormalB, startNormalA, endNormalB, endNormalA});
			offset++;

			if ((flags & 0x10) != 0) {
				// bottom
				stripCount[offset] = 4;
				// The repeated start vertex makes the first triangle of this strip degenerate,
				// leaving one wedge triangle from start to the two ring points, with normals along
				// −axis.
				GeometryUtil.writeVertices(vertices, offset * 12, new Tuple3f[]{start, startPointB, start,  startPointA});
				GeometryUtil.writeVertices(normals, offset * 12, new Tuple3f[]{axisReverse, axisReverse, axisReverse, axisReverse});
				offset++;
			}
			if ((flags & 0x20) != 0) {
				// top
				stripCount[offset] = 4;
				GeometryUtil.writeVertices(vertices, offset * 12, new Tuple3f[]{end, endPointA, end,  endPointB});
				GeometryUtil.writeVertices(normals, offset * 12, new Tuple3f[]{axis, axis, axis, axis});
				offset++;
			}
		}
		return offset - startOffset;
	}

	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}

	@Override
	public int adjustFlags(int flags) {
		// two side faces per segment, plus one per segment for each requested cap
		int capCount = 2; // two side faces
		if ((flags & 0x20) != 0) capCount++;
		if ((flags & 0x10) != 0) capCount++;
		// Example: 20 segments with both caps give 20 * 4 = 80 strips, the same count
		// buildGeometry returns for those flags.
		return segmentCount * capCount;
	}

	public void setStartAngle(double startAngle) {
		this.startAngle = startAngle;
	}

	private int segmentCount = 20; // smoothness of surface
	private float radius;
	private Point3f start = new Point3f();
	private Point3f end = new Point3f();
	// line end frame
	private Vector3f startRadial = new Vector3f(); // radial direction at the start point
	private Vector3f startTangent = new Vector3f(); // tangent direction at the start point
	private Vector3f endRadial = new Vector3f(); // radial direction at the end point
	private Vector3f endTangent = new Vector3f(); // tangent direction at the end point

	private Point3f startPointA = new Point3f();
	private Point3f endPointA = new Point3f();
	private Point3f startPointB = new Point3f();
	private Point3f endPointB = new Point3f();
	private Vector3f axis = new Vector3f();

	private Vector3f axisReverse = new Vector3f();
	// radial component
	private Vector3f startNormalA = new Vector3f();
	private Vector3f startNormalB = new Vector3f();
	private Vector3f endNormalA = new Vector3f();
	private Vector3f endNormalB = new Vector3f();
	private double startAngle = 0;
	/**
	 * Arrays.asList wraps these same four instances, so forEach over the list changes the fields
	 * directly.
	 */
	private List<Vector3f> sweepNormals = Arrays.asList(startNormalA, endNormalA, startNormalB, endNormalB);
}
