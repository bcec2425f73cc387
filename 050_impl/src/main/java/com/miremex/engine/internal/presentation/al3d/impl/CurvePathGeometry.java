/*
 * Builds the mesh for a conveyor-style path as flat arrays of 4-vertex triangle strips. It covers
 * every line and arc segment, the joins between consecutive segments, and a round cap at each end
 * of the curve. setCurve first counts segments to size the buffers, then fills them in order:
 * segments, joins, caps. writeOffset counts strips written so far. Every strip has four vertices,
 * so a strip's data starts at writeOffset times 12 floats. The shared quadBuilder and arcBuilder
 * are scratch state, overwritten by each call that uses them.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.CurveInfo;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;

public final class CurvePathGeometry extends CurveMeshBuilder
{

	@Override
	public final void setCurve(CurveInfo curveInfo)
	{
		float h;
		// h keeps the full curve width and is passed as the height, while the width handed to the
		// builders is a third of it.
		float width = (h = curveInfo.width) / 3;

		CircularCurve curve = curveInfo.curve;
		int count = curve.getSegmentCount();
		int arcs = 0;
		int lines = 0;

		// This pass only sizes the buffers. Each arc counts twice because it is loaded and built
		// twice below, once for each flag value.
		for (int i = 0; i < count; i++)
		{
			MarkupSegment segment = curve.getSegment(i);
			if (segment instanceof MarkupSegmentLine)
			{
				lines++;
			}
			else if (segment instanceof MarkupSegmentArc)
			{
				arcs += 2;
			}
		}

		// Counts are in strips, with four vertices each. For example, one line segment with
		// circleSegments at 8 gives 4 + 0 + 48 = 52 strips and 208 vertices. The cap term is three
		// strips per slice for each of the two caps, which matches what appendCap returns.
		int joinCount = count - 1;
		int segmentSides = 4 * (lines + circleSegments * arcs);
		int joinSides = 3 * joinCount;
		int capSides = 3 * (circleSegments << 1);

		indexCount = segmentSides + joinSides + capSides;
		vertexCount = 4 * segmentSides + 4 * joinSides + 4 * capSides;
		vertexBuffer = new float[3 * vertexCount];
		normalBuffer = new float[3 * vertexCount];
		indexBuffer = new int[indexCount];
		writeOffset = 0;

		javax.vecmath.Point3f start = new javax.vecmath.Point3f();
		javax.vecmath.Point3f end = new javax.vecmath.Point3f();

		for (int i = 0; i < count; i++)
		{
			MarkupSegment segment = curve.getSegment(i);

			if (segment instanceof MarkupSegmentLine)
			{
				// Y is negated when converting to 3D points. The cap centres below use the same
				// flip, so the caps land on the segment ends.
				start.set((float)segment.getStartX(), -(float)segment.getStartY(), (float)segment.getStartZ());
				end.set((float)segment.getEndX(), -(float)segment.getEndY(), (float)segment.getEndZ());
				addLineSegment(start, end, width, h);
			}
			else if (segment instanceof MarkupSegmentArc)
			{
				MarkupSegmentArc arc = (MarkupSegmentArc)segment;
				arcBuilder.loadArc(arc, true);
				addArcSegments(arcBuilder, h, width);
				arcBuilder.loadArc(arc, false);
				addArcSegments(arcBuilder, h, width);
			}
		}

		// One join is built for each pair of neighbouring segments. Because i stays below count -
		// 1, the modulo never wraps to segment 0.
		for (int i = 0; i < joinCount; i++)
		{
			MarkupSegment segment = curve.getSegment(i);
			MarkupSegment next = curve.getSegment((i + 1) % count);
			addJoin(segment, next, h, width);

			javax.vecmath.Point3f curJoin = new javax.vecmath.Point3f();
			curJoin.set((float)segment.getEndX(), -(float)segment.getEndY(), (float)segment.getEndZ());
		}

		MarkupSegment startSegment = curve.getSegment(0);
		MarkupSegment endSegment = curve.getSegment(count - 1);
		javax.vecmath.Vector3f startDirection = new javax.vecmath.Vector3f();
		javax.vecmath.Vector3f endDirection = new javax.vecmath.Vector3f();
		javax.vecmath.Point3f point0 = new javax.vecmath.Point3f((float)startSegment.getStartX(), -(float)startSegment.getStartY(), (float)startSegment.getStartZ());
		javax.vecmath.Point3f pointN = new javax.vecmath.Point3f((float)endSegment.getEndX(), -(float)endSegment.getEndY(), (float)endSegment.getEndZ());

		// classifySegment leaves its result in quadBuilder.edgeNormalA. It is copied out at once
		// because the second call overwrites it.
		classifySegment(startSegment, true, h, width);
		startDirection.set(quadBuilder.edgeNormalA);
		startDirection.normalize();

		classifySegment(endSegment, false, h, width);
		endDirection.set(quadBuilder.edgeNormalA);
		endDirection.normalize();

		// Each cap returns the number of strips it wrote, so the second cap starts right after the
		// first.
		writeOffset += appendCap(point0, startDirection, width, curveInfo.width, vertexBuffer, normalBuffer, indexBuffer, writeOffset);
		writeOffset += appendCap(pointN, endDirection, width, curveInfo.width, vertexBuffer, normalBuffer, indexBuffer, writeOffset);
	}


	/**
	 * Builds a round cap of circleSegments slices and returns the strips written, three per slice.
	 * A ring of radius width/2, raised by width/2 in z, is placed at two centres: height minus
	 * 0.01 ahead of position along direction, and the same distance behind it. Each slice writes a
	 * band strip joining the two rings, then two wedge faces that close each ring to its centre.
	 */
	private int appendCap(javax.vecmath.Point3f position, javax.vecmath.Vector3f direction, float width, float height, float[] vertexBuffer, float[] normalBuffer, int[] indexBuffer, int writeOffset)
	{
		int count = 0;
		height -= 0.01f;

		javax.vecmath.Vector3f forwardOffset = new javax.vecmath.Vector3f();
		javax.vecmath.Vector3f backwardOffset = new javax.vecmath.Vector3f();
		forwardOffset.set(direction);
		forwardOffset.normalize();
		forwardOffset.scale(height);
		forwardOffset.z = width / 2;
		backwardOffset.set(direction);
		backwardOffset.normalize();
		backwardOffset.scale(-height);
		backwardOffset.z = width / 2;

		javax.vecmath.Point3f p0 = new javax.vecmath.Point3f(position);
		javax.vecmath.Point3f pN = new javax.vecmath.Point3f(position);
		p0.add(forwardOffset);
		pN.add(backwardOffset);

		javax.vecmath.Point3f nN = new javax.vecmath.Point3f();
		javax.vecmath.Point3f nPlus1N = new javax.vecmath.Point3f();
		javax.vecmath.Point3f n0 = new javax.vecmath.Point3f();
		javax.vecmath.Point3f n1 = new javax.vecmath.Point3f();
		javax.vecmath.Point3f nNNormal = new javax.vecmath.Point3f();
		javax.vecmath.Point3f nPlus1NNormal = new javax.vecmath.Point3f();
		javax.vecmath.Point3f n0Normal = new javax.vecmath.Point3f();
		javax.vecmath.Point3f n1Normal = new javax.vecmath.Point3f();

		javax.vecmath.Vector3f xDirection = new javax.vecmath.Vector3f(1.0f, 0.0f, 0.0f);
		// angle is the signed rotation about Z that turns the local YZ ring to face along
		// direction. For direction (0,1,0), the cross product with X is (0,0,-1), so angle stays
		// +π/2, and rotZ maps (0,y,z) to (-y,0,z), a ring in the XZ plane.
		float angle = direction.angle(xDirection);
		javax.vecmath.Vector3f angleCross = new javax.vecmath.Vector3f();
		angleCross.cross(direction, xDirection);
		if (angleCross.z > 0.0f)
		{
			angle = -angle;
		}

		javax.vecmath.Matrix3f transform = new javax.vecmath.Matrix3f();
		transform.setIdentity();
		transform.rotZ(angle);

		int steps = circleSegments;
		double stepAngle = 2 * Math.PI / steps;
		float radius = width / 2;

		for (int i = 0; i < steps; i++)
		{
			double angle0 = stepAngle * i;

			// Ring points are computed in the local YZ plane around the origin, then rotated and
			// moved onto p0 or pN.
			float x0y = (float)(radius * Math.cos(angle0));
			float x0z = (float)(radius * Math.sin(angle0));
			float x1y = (float)(radius * Math.cos(angle0 + stepAngle));
			float x1z = (float)(radius * Math.sin(angle0 + stepAngle));

			nN.set(0.0f, x0y, x0z);
			transform.transform(nN);
			nN.add(pN);

			nPlus1N.set(0.0f, x1y, x1z);
			transform.transform(nPlus1N);
			nPlus1N.add(pN);

			n0.set(0.0f, x0y, x0z);
			transform.transform(n0);
			n0.add(p0);

			n1.set(0.0f, x1y, x1z);
			transform.transform(n1);
			n1.add(p0);

			// Normals are radial, each ring point minus its own ring centre.
			nNNormal.set(nN);
			nNNormal.sub(pN);
			nPlus1NNormal.set(nPlus1N);
			nPlus1NNormal.sub(pN);
			n0Normal.set(n0);
			n0Normal.sub(p0);
			n1Normal.set(n1);
			n1Normal.sub(p0);

			// The band strip is written directly, at strip index times 12 floats, with strip
			// length 4.
			QuadGeometryBuilder.writeTuples(vertexBuffer, (writeOffset + count) * 4 * 3, n0, nN, n1, nPlus1N);
			QuadGeometryBuilder.writeTuples(normalBuffer, (writeOffset + count) * 4 * 3, n0Normal, nNNormal, n1Normal, nPlus1NNormal);
			indexBuffer[writeOffset + count++] = 4;

			// The outer corners collapse onto the two centres, so the start and end faces become
			// triangles fanning to the centre. The side normals computed by setCornerPoints are
			// then replaced with minus and plus direction.
			quadBuilder.setCornerPoints(nN, pN, nPlus1N, pN, n0, p0, n1, p0);
			quadBuilder.sideNormalB.set(direction);
			quadBuilder.sideNormalA.set(direction);
			quadBuilder.sideNormalA.negate();
			// start and end faces only
			count += quadBuilder.emitStrips(vertexBuffer, normalBuffer, indexBuffer, writeOffset + count, 48);
		}

		return count;
	}

}
