/*
 * Holds the eight corners and face normals of one box-like piece of path, and writes chosen faces
 * of it into flat strip buffers. A caller first sets the shape with setCornerPoints, setSegment,
 * setArc or setFromCurve, each of which overwrites the shared corner and normal fields. It then
 * calls emitStrips, which reads those fields and writes one 4-vertex strip per selected face.
 * Because the fields are plain mutable state, each set call must be followed by its emitStrips
 * before the next set call.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public final class QuadGeometryBuilder
{
	/**
	 * The left and right corners are the two ends of the piece; the corners without the outer
	 * prefix and those with it are its two long sides. The top corners sit height above the bottom
	 * ones.
	 */
	Point3f bottomLeft = new Point3f();
	Point3f bottomRight = new Point3f();
	Point3f outerBottomLeft = new Point3f();
	Point3f outerBottomRight = new Point3f();
	Point3f topLeft = new Point3f();
	Point3f topRight = new Point3f();
	Point3f outerTopLeft = new Point3f();
	Point3f outerTopRight = new Point3f();

	private Vector3f topNormal = new Vector3f();
	private Vector3f bottomNormal = new Vector3f();
	Vector3f edgeNormalA = new Vector3f();
	private Vector3f edgeNormalACopy = new Vector3f();
	Vector3f edgeNormalB = new Vector3f();
	private Vector3f edgeNormalBCopy = new Vector3f();
	Vector3f sideNormalA = new Vector3f();
	Vector3f sideNormalB = new Vector3f();
	private Vector3f heightOffset = new Vector3f();
	private Vector3f offsetA = new Vector3f();
	private Vector3f offsetB = new Vector3f();

	/**
	 * One bit per face, checked in emitStrips. The combined masks are 15 for the four main faces
	 * and 63 for all six. The cap code passes 48, which is start plus end.
	 */
	private static int FACE_TOP = 1;
	private static int FACE_BOTTOM = 1 << 1;
	private static int FACE_LEFT = 1 << 2;
	private static int FACE_RIGHT = 1 << 3;
	private static int FACE_START = 1 << 4;
	private static int FACE_END = 1 << 5;

	private static int FACES_MAIN = FACE_TOP | FACE_BOTTOM | FACE_LEFT | FACE_RIGHT;
	private static int FACES_ALL = FACES_MAIN | FACE_START | FACE_END;


	public final void setCornerPoints(
		Point3f cornerBottomLeft, Point3f cornerOuterBottomLeft,
		Point3f cornerTopLeft, Point3f cornerOuterTopLeft,
		Point3f cornerBottomRight, Point3f cornerOuterBottomRight,
		Point3f cornerTopRight, Point3f cornerOuterTopRight)
	{
		bottomLeft.set(cornerBottomLeft);
		bottomRight.set(cornerBottomRight);
		topLeft.set(cornerTopLeft);
		topRight.set(cornerTopRight);
		outerBottomLeft.set(cornerOuterBottomLeft);
		outerBottomRight.set(cornerOuterBottomRight);
		outerTopLeft.set(cornerOuterTopLeft);
		outerTopRight.set(cornerOuterTopRight);

		// edgeNormalA is the bottom edge direction rotated +90° in the XY plane, (-dy, dx), then
		// normalized.
		edgeNormalA.set(cornerBottomLeft.y - cornerBottomRight.y, cornerBottomRight.x - cornerBottomLeft.x, 0);
		edgeNormalA.normalize();
		edgeNormalACopy.set(edgeNormalA);

		edgeNormalB.set(cornerOuterBottomRight.y - cornerOuterBottomLeft.y, cornerOuterBottomLeft.x - cornerOuterBottomRight.x, 0);
		edgeNormalB.normalize();
		edgeNormalBCopy.set(edgeNormalB);

		// The side normals are perpendiculars of the short start and end edges. They are left at
		// the edge's length, not normalized.
		sideNormalA.set(cornerOuterBottomLeft.y - cornerBottomLeft.y, cornerBottomLeft.x - cornerOuterBottomLeft.x, 0);
		sideNormalB.set(cornerBottomRight.y - cornerOuterBottomRight.y, cornerOuterBottomRight.x - cornerBottomRight.x, 0);

		bottomNormal.set(0, 0, -1);
		topNormal.set(0, 0, 1);
	}


	/**
	 * Builds a straight piece around start and end. For start (0,0,0), end (10,0,0), width 2 and
	 * height 1: edgeNormalA is (0,1,0), and the corners without the outer prefix sit at y=2 while
	 * the outer ones sit at y=-2, so the total span is 2 × width. The top corners are at z=1. A
	 * zero-length segment normalizes a zero vector, which makes the normals NaN.
	 */
	public final void setSegment(Point3f segmentStart, Point3f segmentEnd, float height, float width)
	{
		bottomLeft.set(segmentStart);
		outerBottomLeft.set(segmentStart);
		bottomRight.set(segmentEnd);
		outerBottomRight.set(segmentEnd);
		bottomNormal.set(0, 0, -1);
		topNormal.set(0, 0, 1);
		edgeNormalA.set(segmentStart.y - segmentEnd.y, segmentEnd.x - segmentStart.x, 0.0f);
		edgeNormalA.normalize();
		edgeNormalACopy.set(edgeNormalA);
		edgeNormalB.set(edgeNormalA);
		edgeNormalB.negate();
		edgeNormalBCopy.set(edgeNormalB);
		// The end face normal points along end minus start, and the start face normal points the
		// opposite way.
		sideNormalB.set(segmentEnd.x - segmentStart.x, segmentEnd.y - segmentStart.y, 0);
		sideNormalA.set(sideNormalB);
		sideNormalA.negate();
		heightOffset.set(0, 0, height);
		offsetA.set(edgeNormalA);
		offsetA.scale(width);
		offsetA.z = 0;
		offsetB.set(edgeNormalA);
		offsetB.scale(-width);
		offsetB.z = 0;
		bottomLeft.add(offsetA);
		bottomRight.add(offsetA);
		outerBottomLeft.add(offsetB);
		outerBottomRight.add(offsetB);
		topLeft.set(bottomLeft);
		topLeft.add(heightOffset);
		topRight.set(bottomRight);
		topRight.add(heightOffset);
		outerTopLeft.set(outerBottomLeft);
		outerTopLeft.add(heightOffset);
		outerTopRight.set(outerBottomRight);
		outerTopRight.add(heightOffset);
	}


	/**
	 * Builds an arc piece. The corners without the outer prefix lie on radius + width. The outer
	 * corners lie on radius - width, clamped at 0 so a width larger than the radius collapses them
	 * onto the centre.
	 */
	public final void setArc(double radius,
		float width, float height, double fromAngle, double deltaAngle,
		double centerX, double centerY,
		float startZ, float endZ)
	{

		double topRadius = radius + width;
		double bottomRadius = Math.max(0, radius - width);
		float z1 = startZ;
		float z2 = endZ;
		double deltaAngle1 = deltaAngle;
		double startAngle1 = fromAngle;
		// arcs are always built clockwise: positive sweeps are flipped and their ends swapped
		if (deltaAngle1 > 0)
		{
			// For example, fromAngle 0 and deltaAngle π/2 become start π/2 and delta -π/2, which
			// covers the same quarter circle from its other end. The z values are swapped to
			// match.
			deltaAngle1 = -deltaAngle1;
			startAngle1 = fromAngle - deltaAngle1;
			z1 = endZ;
			z2 = startZ;
		}

		bottomNormal.set(0, 0, -1);
		topNormal.set(0, 0, 1);
		heightOffset.set(0, 0, height);
		// The edge normals are radial: the A normals point outward at the start and end angles,
		// and the B normals point inward. Keeping a separate normal for each end lets the side
		// faces shade smoothly along the curve.
		edgeNormalA.set((float)Math.cos(startAngle1), (float)Math.sin(startAngle1), 0);
		edgeNormalACopy.set((float)Math.cos(startAngle1 + deltaAngle1), (float)Math.sin(startAngle1 + deltaAngle1), 0);
		edgeNormalB.set(edgeNormalA);
		edgeNormalB.negate();
		edgeNormalBCopy.set(edgeNormalACopy);
		edgeNormalBCopy.negate();
		// The side normals are tangents. At the start it points counter-clockwise and at the end
		// clockwise, so both face away from the clockwise-built arc.
		sideNormalA.set(-edgeNormalA.y, edgeNormalA.x, 0);
		sideNormalB.set(-edgeNormalBCopy.y, edgeNormalBCopy.x, 0);

		bottomLeft.set((float)(topRadius * Math.cos(startAngle1) + centerX), (float)(topRadius * Math.sin(startAngle1) + centerY), z1);
		bottomRight.set((float)(topRadius * Math.cos(startAngle1 + deltaAngle1) + centerX), (float)(topRadius * Math.sin(startAngle1 + deltaAngle1) + centerY), z2);
		outerBottomLeft.set((float)(bottomRadius * Math.cos(startAngle1) + centerX), (float)(bottomRadius * Math.sin(startAngle1) + centerY), z1);
		outerBottomRight.set((float)(bottomRadius * Math.cos(startAngle1 + deltaAngle1) + centerX), (float)(bottomRadius * Math.sin(startAngle1 + deltaAngle1) + centerY), z2);
		topLeft.set(bottomLeft);
		topLeft.add(heightOffset);
		topRight.set(bottomRight);
		topRight.add(heightOffset);
		outerTopLeft.set(outerBottomLeft);
		outerTopLeft.add(heightOffset);
		outerTopRight.set(outerBottomRight);
		outerTopRight.add(heightOffset);
	}


	public final void setFromCurve(com.miremex.engine.internal.presentation.al3d.impl.ArcParams arcParams, float width, float height)
	{
		// The arc's angle is signed by multiplying by sign, and z and endZ are narrowed to float.
		this.setArc(arcParams.radius, width, height, arcParams.startAngle, arcParams.sign * arcParams.angle, arcParams.centerX, arcParams.centerY, (float)arcParams.z, (float)arcParams.endZ);
	}


	/**
	 * Writes each face selected in faceMask as one strip of length 4, in a fixed order: top,
	 * bottom, left, right, start, end. Each face uses 12 floats at strip index × 12 in both
	 * buffers, and the method returns how many faces it wrote, from 0 to 6. writeIndex counts
	 * strips, so every earlier strip in the buffers must also hold exactly four vertices.
	 */
	public final int emitStrips(float[] outPositions, float[] outNormals, int[] outIndices, int writeIndex, int faceMask)
	{
		int i = writeIndex;

		if ((faceMask & FACE_TOP) != 0)
		{
			outIndices[i] = 4;
			writeTuples(outPositions, i * 4 * 3, topLeft, outerTopLeft, topRight, outerTopRight);
			writeTuples(outNormals, i * 4 * 3, topNormal, topNormal, topNormal, topNormal);
			i += 1;
		}
		if ((faceMask & FACE_BOTTOM) != 0)
		{
			outIndices[i] = 4;
			writeTuples(outPositions, i * 4 * 3, bottomRight, outerBottomRight, bottomLeft, outerBottomLeft);
			writeTuples(outNormals, i * 4 * 3, bottomNormal, bottomNormal, bottomNormal, bottomNormal);
			i += 1;
		}
		if ((faceMask & FACE_LEFT) != 0)
		{
			outIndices[i] = 4;
			// Vertices at the right end take edgeNormalACopy and those at the left end take
			// edgeNormalA, which differ only for arcs.
			writeTuples(outPositions, i * 4 * 3, bottomRight, bottomLeft, topRight, topLeft);
			writeTuples(outNormals, i * 4 * 3, edgeNormalACopy, edgeNormalA, edgeNormalACopy, edgeNormalA);
			i += 1;
		}
		if ((faceMask & FACE_RIGHT) != 0)
		{
			outIndices[i] = 4;
			writeTuples(outPositions, i * 4 * 3, outerBottomLeft, outerBottomRight, outerTopLeft, outerTopRight);
			writeTuples(outNormals, i * 4 * 3, edgeNormalB, edgeNormalBCopy, edgeNormalB, edgeNormalBCopy);
			i += 1;
		}
		if ((faceMask & FACE_START) != 0)
		{
			outIndices[i] = 4;
			writeTuples(outPositions, i * 4 * 3, bottomLeft, outerBottomLeft, topLeft, outerTopLeft);
			writeTuples(outNormals, i * 4 * 3, sideNormalA, sideNormalA, sideNormalA, sideNormalA);
			i += 1;
		}
		if ((faceMask & FACE_END) != 0)
		{
			outIndices[i] = 4;
			writeTuples(outPositions, i * 4 * 3, outerBottomRight, bottomRight, outerTopRight, topRight);
			writeTuples(outNormals, i * 4 * 3, sideNormalB, sideNormalB, sideNormalB, sideNormalB);
			i += 1;
		}
		return i - writeIndex;
	}


	/**
	 * Copies x, y and z of each tuple into consecutive floats starting at offset. The buffer must
	 * hold offset + 3 × points.length floats.
	 */
	public static void writeTuples(float[] buffer, int offset, javax.vecmath.Tuple3f... points)
	{
		for (int i = 0; i < points.length; i++)
		{
			javax.vecmath.Tuple3f p = points[i];
			int j = offset + 3 * i;
			buffer[j] = p.x;
			buffer[j + 1] = p.y;
			buffer[j + 2] = p.z;
		}
	}

}
