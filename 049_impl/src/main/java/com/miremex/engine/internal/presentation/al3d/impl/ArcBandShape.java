/*
 * Builds the mesh of a curved band that follows a circular arc. setArc or setParams loads radius,
 * start angle, signed sweep, centre and z range into arcParams, stores the origin and recomputes
 * the slice count. buildGeometry then writes the optional end caps (bits 0x20 and 0x10), followed
 * by one side-face slice per segment, through one shared SegmentMeshBuilder. Each call's returned
 * count advances startIndex. adjustFlags returns the matching count ahead of time, computed from
 * the same segmentCount.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.markup.MarkupSegmentArc;

import java.util.Arrays;

public class ArcBandShape extends GeometryBuilder {

	/**
	 * Default slice count, replaced as soon as setArc or setParams runs computeSegments.
	 */
	private int segmentCount = 20;
	/**
	 * Reused for every cap and slice: each setArc or setArcSegment call overwrites its state, so
	 * each load must be followed by its own buildGeometry before the next load.
	 */
	private SegmentMeshBuilder quadBuffer = new SegmentMeshBuilder();
	protected float originX, originY, originZ;

	private ArcParams arcParams = new ArcParams();

	public void setArc(MarkupSegmentArc arc, boolean direct, double originX,
			double originY, double originZ) {
		arcParams.loadWithOffset(arc, direct, (float) originZ);
		this.originX = (float) originX;
		this.originY = (float) originY;
		this.originZ = (float) originZ;
		computeSegments(originX);
	}

	public void setParams(double x, double y, double z, double radius, double startAngle,
			double sweepAngle, double originX, double originY) {
		arcParams.radius = radius;
		// Splits the sweep into direction and size. For example, a sweepAngle of -1.5 gives
		// angleFactor -1 and angle 1.5, and fillSlices multiplies them back into a signed step.
		arcParams.angleFactor = Math.signum(sweepAngle);
		arcParams.angle = Math.abs(sweepAngle);
		arcParams.startAngle = startAngle;
		arcParams.centerX = x;
		arcParams.centerY = y;
		arcParams.startZ = z;
		// Equal start and end z make a flat band, so the per-slice z width in fillSlices is 0.
		arcParams.endZ = z;
		this.originX = (float) originX;
		this.originY = (float) originY;
		computeSegments(originX);
	}

	private void computeSegments(double originZ) {
		// The result sets segmentCount, which both buildGeometry and adjustFlags read. Their
		// counts only agree if no setArc or setParams call falls between them.
		segmentCount = GeometryUtil.computeSegmentCount(arcParams.radius + originZ,
				arcParams.startZ - arcParams.endZ, arcParams.angle,
				3.0, 4, 128, false);
	}

	@Override
	public int buildGeometry(float[] vertices, float[] normals, int[] index,
			int startIndex, int flags) {
		// An empty arc writes nothing, which matches the 0 returned by adjustFlags.
		if (arcParams.isEmpty()) {
			return 0;
		}
		int count = 0;
		// Caps go first. Each returned count is added to startIndex, so the next part is written
		// right after the previous one.
		if ((flags & 0x20) != 0) {
			int temp = fillEnd(true, vertices, normals, index, startIndex);
			count += temp;
			startIndex += temp;
		}
		if ((flags & 0x10) != 0) {
			int temp = fillEnd(false, vertices, normals, index, startIndex);
			count += temp;
			startIndex += temp;
		}
		int temp = fillSlices(arcParams, segmentCount, vertices, normals, index,
				startIndex);
		count += temp;
		startIndex += temp;
		return count;
	}

	@Override
	public int adjustFlags(int flags) {
		if (arcParams.isEmpty()) {
			return 0;
		}
		int flagsCount = 0;
		// Counts how many of the four side bits are set. Each set bit costs one entry per slice,
		// and each cap bit costs one more. With flags 0x3F and 20 segments the result is 4 * 20 +
		// 2 = 82.
		for (Integer flag : Arrays.asList(new Integer[] { 4, 8, 1, 2 })) {
			if ((flag & flags) != 0) {
				flagsCount++;
			}
		}
		flagsCount *= segmentCount;
		if ((flags & 0x20) != 0) {
			flagsCount++;
		}
		if ((flags & 0x10) != 0) {
			flagsCount++;
		}
		return flagsCount;
	}

	private int fillSlices(ArcParams params, int segmentCount, float[] vertices,
			float[] normals, int[] index, int startIndex) {
		int count = 0;
		int temp;
		// side faces only, without the end caps
		int sideFlags = flags & ~0x10 & ~0x20;
		// Signed angle step per slice. An angle of π over 20 segments gives π/20, negative when
		// angleFactor is -1.
		final double altitude = params.angleFactor * params.angle / segmentCount;
		final float width = (float) ((params.endZ - params.startZ) / segmentCount);
		// Slice i spans startAngle + i * step to one step further, and z from startZ + i * width
		// to one width further, so neighbouring slices share their edges.
		for (int i = 0; i < segmentCount; ++i) {
			float min = (float) (params.startZ + width * i);
			float max = min + width;
			double startAngle = params.startAngle + altitude * i;
			quadBuffer.setArc(params.radius, this.originX, this.originY, startAngle, altitude,
					params.centerX, params.centerY, min, max);
			temp = quadBuffer.buildGeometry(vertices, normals, index, startIndex, sideFlags);
			count += temp;
			startIndex += temp;
		}
		return count;
	}

	private int fillEnd(boolean isStart, float[] vertices, float[] normals, int[] index,
			int startIndex) {
		// computeEndCount loads the whole arc into quadBuffer and returns a single cap bit, so
		// only that cap is built.
		int flags = computeEndCount(isStart, this.originX, this.originY, quadBuffer,
				this.originZ);
		return quadBuffer.buildGeometry(vertices, normals, index, startIndex, flags);
	}

	private int computeEndCount(boolean isStart, float originX, float originY,
			SegmentMeshBuilder quadBuffer, float originZ) {
		int result = 0;
		this.quadBuffer.setArcSegment(this.arcParams, originX, originY);
		if (isStart) {
			// The start of a positive sweep takes bit 32 and a negative sweep takes 16; the end
			// takes the opposite bit, so the cap bit follows the arc's direction.
			result = this.arcParams.angleFactor < 0 ? 16 : 32;
		} else {
			result = this.arcParams.angleFactor < 0 ? 32 : 16;
		}
		return result;
	}
}
