/*
 * Builds the triangle geometry for a pipe from its markup path. createSegments turns the markup
 * points into straight cylinders and, at corners, circular arcs. A shared CircularSweepMesh then
 * sweeps these measurable pieces into three kinds of buffer: the whole pipe at pipeRadius in
 * boundsBuffers, painted sections just inside it in extraBuffers, and short rings just outside it
 * in dataBuffers. sliceSegments cuts length ranges out of the path, so sections and rings follow
 * the bends. buildPipe runs first because it sets the radii and the sweep settings that every
 * later step reads.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.y.PipeGroupState;
import com.miremex.engine.internal.y.StepState;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.Pipe;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A mesh used to represent all sections of a {@link Pipe}
 */
class PipeMesh extends BufferedNode
{
	/**
	 * Shared by every sweep. buildPipe sets its segment count and flags before any geometry is
	 * written, and its flag value also multiplies the piece counts when buffers are sized.
	 */
	private CircularSweepMesh stripGenerator = new CircularSweepMesh();
	private double outerRadius;
	private double innerRadius;
	private double pipeRadius;
	
	void buildPipe(PipeGroupState state, TextureResolver cache)
	{
		Pipe pipe = (Pipe) state.getMarkup();
		pipeRadius = pipe.getDiameter() / 2;
		// Rings sit just outside the pipe surface. Painted sections sit inside it, shrunk by a
		// tenth of the radius but by at most 0.5; e.g. radius 2 gives inner 1.8 and radius 10
		// gives 9.5.
		outerRadius = pipeRadius + 0.005;
		innerRadius = pipeRadius - Math.min(0.5, pipeRadius * 0.1);
		int sweepSteps = GeometryUtil.computeSegmentCount(
			pipeRadius, 0, 2 * Math.PI,
			3, 4, 128, true);
		stripGenerator.setSegmentCount(sweepSteps);
		stripGenerator.setFlags(15);
		setParent(state);
		applyBuffers((StepState) state, cache);
		resetBounds();
	}
	
	private void setParent(PipeGroupState state)
	{
		Pipe pipe = (Pipe) state.getMarkup();
		List<Measurable> segments = createSegments(pipe);
		// pass 1: setup the vertex buffer with estimated size
		{
			// Sizes the main buffer before anything is written, from the piece counts summed over
			// all segments times the sweep's flag value.
			int quadCount = 0;
			for (Measurable o : segments) quadCount += o.getCount();
			quadCount *= stripGenerator.getFlags();
			boundsBuffers.allocate(quadCount, quadCount * 4);
		}
		// pass 2: write geometry
		emitSegments(segments, 
			/*stream*/boundsBuffers, pipeRadius, stripGenerator);
		// Sections and rings slice the same segment list, so they follow the same corners and arcs
		// as the main pipe.
		buildPaintedSections(state, pipe, segments);
		buildOuterRing(pipe, segments, state.ringOffset);
	}
	
	private void emitSegments(List<Measurable> segments, TriangleStripShape buffer, double radius, CircularSweepMesh sweep)
    {
		segments.forEach(o -> o.apply(buffer, sweep, radius));
    }

	private void buildOuterRing(Pipe pipe, List<Measurable> segments, double phase)
	{
		// Rings are placed every 12 length units from the phase offset, each 2 units long; a path
		// of total length 50 gives 4 rings starting at phase, phase+12, phase+24 and phase+36.
		double pipeLength = 0.0;
		for (Measurable o : segments) pipeLength += o.getValue();
		double ringSpacing = 12.0;
		int ringTarget = (int) (pipeLength / ringSpacing);
		List<Measurable> ringSegments = new ArrayList<>();
		for (int r=0; r<ringTarget; r++)
			ringSegments.addAll(sliceSegments(segments, phase + ringSpacing * r, 2));
		
		int ringQuadCount = 0;
		for (Measurable o : ringSegments) ringQuadCount += o.getCount();
		// The ring buffer is sized from the sliced pieces only, which may include partial
		// segments.
		int ringCount = ringQuadCount * stripGenerator.getFlags();
		dataBuffers.allocateVertices(ringCount);
		emitSegments(ringSegments, dataBuffers, outerRadius, stripGenerator);
	}
	
	private void buildPaintedSections(PipeGroupState state, Pipe pipe, List<Measurable> segments)
	{
		// Every section buffer is emptied first, so a section that is hidden, has zero length or
		// has no buffer draws nothing left over from an earlier build.
		ensureBufferCount(state.sectionLengths.size());
		extraBuffers.forEach(buffer -> buffer.allocate(0, 0));
		if (!state.showSections || state.sectionLengths.isEmpty())
			return;
		float totalSectionLength = 0;
		for (Measurable segment : segments)
			totalSectionLength += segment.getValue();
		// Converts section lengths from the state's total length to path length; e.g. a path
		// length of 100 and a totalLength of 50 give 2, so a section of 10 covers 20 units.
		double totalProportion = totalSectionLength / state.totalLength;
		float offset = 0.0f;
		// Sections are walked from the last index down while offset grows from the pipe start, so
		// the last section is painted at the start of the path. Skipped sections still advance the
		// offset.
		for (int i=state.sectionLengths.size()-1; i>=0; i--)
		{
			float sectionLength = (float) (state.sectionLengths.get(i) * totalProportion);
			if (i >= extraBuffers.size() || GeometryUtil.isZero(sectionLength))
			{
				offset += sectionLength;
				continue;
			}
			List<Measurable> paintedSegments = sliceSegments(segments, offset, sectionLength);
			int pm = 0;
			for (Measurable o : paintedSegments) pm += o.getCount();
			int paintedSectionTriangles = pm * stripGenerator.getFlags();
			TriangleStripShape buffer = extraBuffers.get(i);
			buffer.allocateVertices(paintedSectionTriangles);
			buffer.setPaint(state.sectionPaints.get(i));
			emitSegments(paintedSegments, buffer, innerRadius, stripGenerator);
			buffer.addGeometryTo(this);
			buffer.addShapeTo(this);
			offset += sectionLength;
		}
	}

	private List<Measurable> sliceSegments(List<Measurable> segments, double startOffset, double length)
    {
	    List<Measurable> paintedSegments = new ArrayList<>(segments.size());
		// A zero-length request returns an empty list, which callers sum to zero vertices.
		if (GeometryUtil.isZero(length))
		{
			// no geometry to generate
			return paintedSegments;
		}
		double endOffset = startOffset + length;
		// first becomes the first segment whose end passes startOffset, and last the final segment
		// that starts before endOffset; if no segment passes startOffset, first stays 0.
		int first = 0, last = segments.size() - 1;
		boolean doveFrom = false;
		double offset = 0.0;
		for (int i=0; i<segments.size(); i++)
		{
			Measurable mes = segments.get(i);
			if ((offset + mes.getValue()) > startOffset && !doveFrom) {
				first = i;
				doveFrom = true;
			}
			if (offset < endOffset)
				last = i;
			offset += mes.getValue();
		}
		double centralLength = 0;
		for (int i=first; i<=last; i++)
			centralLength += segments.get(i).getValue();
		double preSliceLength = 0;
		for (int i=0; i<=first-1; i++)
			preSliceLength += segments.get(i).getValue();
		// Worked example: lengths 10, 10, 10 with start 5 and length 12 give first 0 and last 1,
		// subtractFromStart 5 and subtractFromEnd 7, which is the part of segment 1 lying before
		// offset 17.
		double subtractFromStart = startOffset - preSliceLength;
		double partFromEnd = preSliceLength + centralLength - endOffset;
		double subtractFromEnd =  segments.get(last).getValue() - partFromEnd;
		for (int i=first; i<=last; i++)
			paintedSegments.add(segments.get(i));
		int final_i = paintedSegments.size() - 1;
		// The end trim is applied before the start trim, so when first equals last, one segment
		// carries both.
		paintedSegments.set(final_i, paintedSegments.get(final_i).withScale((float) subtractFromEnd, true));
		paintedSegments.set(0, paintedSegments.get(0).withScale((float) subtractFromStart, false));
		return paintedSegments;
    }

	/**
	 * Create segments out of markup segments.
	 * Straight segments will be represented with cylinder shapes,
	 * turns will be represented by straight-cylinder-curved-cylinder sequences
	 * This structure will be further converted into a triangle strip array
	 */
	private List<Measurable> createSegments(Pipe pipe)
	{
		List<Measurable> segments = new ArrayList<>();
		// max distance from corner to turn position will be 2 * pipeDiameter
		double maxCornerTrim = pipe.getDiameter() * 2.0;
		final int segmentCount = pipe.getSegmentCount();
		if (segmentCount == 1)
		{
			MarkupSegment msg = pipe.getSegment(0);
			segments.add(new CylinderShape(
				GeometryUtil.segmentStart(msg),
				GeometryUtil.segmentEnd(msg)));
		}
		// stop marks where the next straight cylinder begins; it moves to a corner or to the end
		// of the previous arc.
		Point3f stop = GeometryUtil.segmentStart(pipe.getSegment(0));
		for (int i=1; i<segmentCount; i++)
		{
			MarkupSegment fwd = pipe.getSegment(i-1);
			MarkupSegment nxt = pipe.getSegment(i);
			Point3f fwdStart = GeometryUtil.segmentStart(fwd);
			Point3f fwdEnd = GeometryUtil.segmentEnd(fwd);
			Point3f nxtEnd = GeometryUtil.segmentEnd(nxt);
			// some geometry decisions before generating segments
			float fwdLength = fwdEnd.distance(nxtEnd);
			// fwdLength is the length of the next segment, measured from the corner to its end.
			float cornerTrim = (float) Math.min(fwdEnd.distance(fwdStart) / 2f, Math.min(fwdLength / 2f, maxCornerTrim));
			Vector3f fwdDirection = GeometryUtil.directionBetween(new Vector3f(), fwdEnd, fwdStart);
			Vector3f nxtDirection = GeometryUtil.directionBetween(new Vector3f(), fwdEnd, nxtEnd);
			// Both directions point away from the corner fwdEnd, so their dot product serves as
			// the cosine of the corner's opening angle.
			float dotProduct = fwdDirection.dot(nxtDirection);
			fwdDirection.scale(cornerTrim);
			nxtDirection.scale(cornerTrim);
			Vector3f axis = new Vector3f();
			axis.cross(fwdDirection, nxtDirection);
			// A zero cross product means the segments are collinear. The corner then gets a plain
			// cylinder, which is dropped if the next segment has no length.
			if (GeometryUtil.isZero(axis.length()))
			{
				if (!GeometryUtil.isZero(fwdLength))
				{
					segments.add(new CylinderShape(stop, fwdEnd));
					stop = fwdEnd;
				}
			}
			else
			{
				// This is the distance from the corner to the arc centre along the bisector; e.g.
				// a right-angle corner with trim 2 gives 2 / cos(45°) ≈ 2.83. Nearly straight
				// corners give large values, and at 500 or more they become a hard turn.
				float rad = (float) (cornerTrim / Math.cos(Math.acos(dotProduct) * .5));
				if (rad < 500f) // smooth turn
				{	
					// approximate curve with an arc
					Point3f fwdTarget = new Point3f(fwdEnd); fwdTarget.add(fwdDirection);
					Point3f nxtTarget = new Point3f(fwdEnd); nxtTarget.add(nxtDirection);
					Vector3f centerDirection = new Vector3f();
					centerDirection.add(fwdDirection, nxtDirection);
					GeometryUtil.normalize(centerDirection);
					centerDirection.scale(rad);
					Point3f center = new Point3f(fwdEnd); center.add(centerDirection);
					// straight segment
					segments.add(new CylinderShape(stop, fwdTarget));
					// curved segment
					segments.add(new CircularArcShape(fwdTarget, nxtTarget, center));
					stop = nxtTarget;
				}
				else // hard turn
				{
					// straight segment
					segments.add(new CylinderShape(stop, fwdEnd));
					stop = fwdEnd;
				}
			}
			// Only the last pair adds the tail cylinder, from the current stop to the final point.
			if (i == segmentCount - 1) // closing straight segment
				segments.add(new CylinderShape(stop, nxtEnd));
		}
		return segments;
	}
}
