package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.y.EscalatorState;
import com.miremex.engine.markup.EscalatorGroup;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * 3d representation of a {@link com.miremex.engine.markup.EscalatorGroup}.
 **/
class EscalatorMesh extends TransformedNode
{
	private static final double TREAD_DEPTH_RATIO = 0.4;
	private static final double RISER_RATIO = 0.9;
	private static final double HANDRAIL_RATIO = 0.1;
	private static final Color FRAME_COLOR = new Color(0xa0f0f0f0, true);
	private Point3f topLeft = new Point3f();
	private Point3f bottomRight = new Point3f();
	private CircularSweepMesh steps = new CircularSweepMesh();
	private SegmentMeshBuilder treadQuads = new SegmentMeshBuilder();
	private SegmentMeshBuilder riserQuads = new SegmentMeshBuilder();
	protected TriangleStripShape handrailMesh = new TriangleStripShape();
	protected TriangleStripShape frameMesh = new TriangleStripShape();
	protected TriangleStripShape treadMesh = new TriangleStripShape();
	protected TriangleStripShape riserMesh = new TriangleStripShape();
	protected TriangleStripShape skirtMesh = new TriangleStripShape();
	/**
	 * Field initializers run in declaration order, so the meshes above already exist when this
	 * list is built.
	 */
	private List<TriangleStripShape> allMeshes = Arrays.asList(
		handrailMesh, frameMesh, treadMesh, riserMesh, skirtMesh);
	private float balustradeWidth = 3f;
	private float handrailThickness = 1f;
	private float escalatorHeight = 25;
	private float stepLength;
	private float stepRise;
	private int stepCount;
	private int arcSegments;
	
	
	// side profile
	private float baseZ = 0; 
	private float totalRise;       // height difference between the landings
	private float lowerLandingX; // start of lower landing
	private float lowerLandingLength; // length of the lower (horizontal) landing
	private float upperLandingStart, upperLandingEnd;
	private Point3f lowerLeft = new Point3f();
	private Point3f lowerRight = new Point3f();
	private Point3f upperLeft = new Point3f();
	private Point3f upperRight = new Point3f();
	
	EscalatorMesh()
	{
		allMeshes.forEach(mesh -> mesh.attachTo(null, transformGroup));
	}
	
	private void computeDimensions(EscalatorGroup escalator)
	{
		Agent owner = escalator.getGround().getOwner();
		// These are fixed real sizes in pixels: 0.9 m height, 0.1 m balustrade, and a third of
		// that for handrail thickness. At 10 px per meter that gives 9, 1 and about 0.33.
		escalatorHeight = (float) owner.toPixels(RISER_RATIO, LengthUnits.METER);
		balustradeWidth = (float) owner.toPixels(HANDRAIL_RATIO, LengthUnits.METER);
		handrailThickness = balustradeWidth / 3f;
		// Math.tan takes radians. A negative angle gives a negative rise, and later code checks
		// its sign.
		totalRise = (float) (Math.tan(escalator.getAngle()) * escalator.getLength());
		double esWidth = owner.toPixels(escalator.getStepWidth(LengthUnits.METER), LengthUnits.METER);
		double length = escalator.getLength();
		// The step count is the length divided by the step width, rounded down; steps are then
		// stretched to fill the length exactly. For example, length 105 and width 10 give 10 steps
		// of 10.5.
		stepCount = (int) (length / esWidth);
		stepLength = (float) (length / stepCount);
		stepRise = totalRise / stepCount;
		lowerLandingX = 0;
		lowerLandingLength = (float) escalator.getLowerLandingLength();
		upperLandingStart = (float) (lowerLandingLength + escalator.getLength());
		upperLandingEnd = (float) (upperLandingStart + escalator.getUpperLandingLength());
		arcSegments = EngineUtils.segmentCount(escalatorHeight / 2f, escalatorHeight / 2f);
	}
	public void buildEscalator(EscalatorState state, TextureResolver cache)
	{
		EscalatorGroup escalator = (EscalatorGroup) state.getMarkup();
		computeDimensions(escalator);
		steps.setSegmentCount(arcSegments);
		// rough estimation for vertex count in buffers
		int escalatorCount = escalator.getEscalators().size(), totalVerticesEstimate;
		int floatingPointLogic = treadQuads.adjustFlags(15); 
		totalVerticesEstimate = floatingPointLogic * arcSegments;
		frameMesh.allocateVertices(2 * 2 * escalatorCount * totalVerticesEstimate + 3 * 2 * escalatorCount * floatingPointLogic);
		if (state.paint != null)
			frameMesh.setPaint(state.paint);
		handrailMesh.allocateVertices(2 * 2 * escalatorCount * totalVerticesEstimate + 2 * 3 * 2 * escalatorCount * floatingPointLogic);
		handrailMesh.setPaint(Color.black);
		// steps of every escalator plus both landings of each one
		int treadVertices = (stepCount + 1) * escalatorCount * treadQuads.adjustFlags(1041);
		int landingVertices = 2 * escalatorCount * treadQuads.adjustFlags(1026);
		treadMesh.allocateVertices(treadVertices + landingVertices);
		treadMesh.setPaint(Color.gray);
		riserQuads.setFlags(1051);
		skirtMesh.allocateVertices(riserQuads.getFlags() * escalatorCount);
		skirtMesh.setPaint(Color.darkGray);
		// state.stepOffsets needs an entry for every escalator.
		for (int i=0; i<escalator.getEscalators().size(); i++)
			buildStep(escalator, i, state.stepOffsets[i]);
		// balustrades: one on each outer side and one between neighbouring escalators
		if (state.drawBalustrades && state.paint != null)
		{
			// There are escalatorCount + 1 balustrades: left, right, and one between each
			// neighbouring pair.
			riserMesh.allocateVertices(2 * (escalatorCount + 1) * totalVerticesEstimate + 3 * (escalatorCount + 1) * floatingPointLogic);
			riserMesh.setPaint(state.paint);
			double esWidth = escalator.getWidth() + escalator.getInternalBalustradeWidth();
			float leftRailX = (float) escalator.getLeftBalustradeWidth() / 2f;
			// Escalators are laid toward -y with pitch width + internal balustrade width. For
			// example, 2 escalators of width 40 with internal 10 and right balustrade 6 put this
			// rail at -(50 + 40 + 3) = -93, and the internal one at -(40 + 5) = -45.
			float rightRailX = -(float) ((escalatorCount - 1) * esWidth + escalator.getWidth() + escalator.getRightBalustradeWidth() / 2);
			buildRiser(escalator, leftRailX, escalator.getLeftBalustradeWidth());
			buildRiser(escalator, rightRailX, escalator.getRightBalustradeWidth());
			// intra rails
			for (int i=0; i<escalatorCount - 1; i++)
			{
				float x = - (float) (i * esWidth + escalator.getWidth() + escalator.getInternalBalustradeWidth() / 2);
				buildRiser(escalator, x, escalator.getInternalBalustradeWidth());
			}
		}
		allMeshes.forEach(this::addMeshTo);
	}

	/**
	 * Adds the two side rails of the escalator with the given index
	 * and the moving steps between them
	 */
	private void buildStep(EscalatorGroup escalator, int stepIndex, double yawPrint)
	{
		// Escalator i spans y from -i·pitch to -i·pitch - width. Side rails go on both edges;
		// treads and base are centred at -i·pitch - width/2.
		float railTreadCenter = -(float) (stepIndex * (escalator.getWidth() + escalator.getInternalBalustradeWidth()));
		float leftRail = (float) (railTreadCenter - escalator.getWidth());
		float rightRail = (float) (railTreadCenter - escalator.getWidth() / 2);
		buildSideRail(escalator, railTreadCenter);
		buildSideRail(escalator, leftRail);
		buildTreadSegment(escalator, rightRail, yawPrint);
		buildTreadRow(escalator, rightRail);
	}
	/**
	 * Builds the inclined base below the steps between the landings
	 */
	private void buildTreadRow(EscalatorGroup escalator, float x)
	{
		float landingDepth = Math.signum(totalRise) * stepLength * 2;
		// The base sits 0.01 below baseZ while treads and landings sit 0.01 above it, keeping the
		// two surfaces apart.
		float startZ = baseZ - 0.01f;
		float width = (float) escalator.getWidth();
		Point3f firstBottom = new Point3f(lowerLandingLength, x, startZ);
		Point3f lowerTop = new Point3f(lowerLandingLength + landingDepth, x, startZ);
		Point3f oppositeBottom = new Point3f(upperLandingStart, x, startZ + totalRise);
		Point3f oppositeTop = new Point3f(upperLandingStart + landingDepth, x, startZ + totalRise);
		List<Point3f> riserCorners = Arrays.asList(firstBottom, oppositeBottom, lowerTop, oppositeTop);
		Vector3f alongY = new Vector3f(0, -1, 0);
		// Corners move +width/2 in y before the end cap extrudes width along -y, which centres the
		// slab on the given x (used as a y coordinate).
		riserCorners.forEach(point -> GeometryUtil.addScaled(point, alongY, - width / 2));
		riserQuads.setEndCap(firstBottom, oppositeBottom, lowerTop, oppositeTop, alongY, width);
		riserQuads.writeTo(skirtMesh);
	}

	/**
	 * Sets lowerLeft, lowerRight, upperLeft and upperRight to the side profile
	 * points at the given lateral position, raised by the given offset.
	 */
	private void setStepCorners(float width, float topOffset)
    {
		// These four shared fields are overwritten by every builder, so callers read them before
		// the next call. The first argument becomes the y of all four points.
		lowerLeft.set(lowerLandingX, width, baseZ + topOffset);
		lowerRight.set(lowerLandingLength, width, baseZ + topOffset);
		upperLeft.set(upperLandingStart, width, baseZ + totalRise + topOffset);
		upperRight.set(upperLandingEnd, width, baseZ + totalRise + topOffset);
    }
	/**
	 * Adds a balustrade of the given width at the given lateral position,
	 * rounded at both ends.
	 */
	private void buildRiser(EscalatorGroup escalator, float xPos, double width)
	{
		setStepCorners(xPos, handrailThickness);
		float height = escalatorHeight - 2 * handrailThickness;
		buildCappedRail(riserMesh, lowerLeft, lowerRight, upperLeft, upperRight, height,(float) width);
	}
	/**
	 * Builds the steps of one escalator and both landing pieces,
	 * shifted along the run by the given offset.
	 */
	private void buildTreadSegment(EscalatorGroup escalator, float width, double yawStep)
	{
		float balustradeInset = (float) (escalator.getWidth() - balustradeWidth) / 2;
		// how far the treads are offset along their axis
		double boardOffset = yawStep % stepLength;
		if (boardOffset < 0) boardOffset += stepLength;
		float startX = (float) (lowerLandingLength + boardOffset);
		// The rise is split in proportion to the offset: offset 4 of 10 with stepRise 5 gives
		// partial 2 and remaining 3. The partial first step and the shortened last step add up to
		// stepCount·stepRise = totalRise.
		float partialRise = (float) (boardOffset / stepLength * stepRise);
		float remainingRise = stepRise - partialRise;
		float upwardOffset = 0.01f;
		float startZ = baseZ + upwardOffset;
		float topZ = startZ + partialRise;
		// partial step at the start of the run
		topLeft.set(startX - stepLength, width, startZ);
		bottomRight.set(startX, width, startZ);
		treadQuads.setStraightWall(topLeft, bottomRight, partialRise, balustradeInset);
		treadQuads.writeWithFlags(treadMesh, 1058);
		for (int i=0; i<stepCount; i++)
		{
			float actualTopZ = topZ + i * stepRise;
			float currentStepRise = (i == stepCount -1) ? remainingRise : stepRise;
			topLeft.set(startX + i * stepLength, width, actualTopZ);
			bottomRight.set(startX + (i + 1) * stepLength, width, actualTopZ);
			treadQuads.setStraightWall(topLeft, bottomRight, currentStepRise, balustradeInset);
			// The flag set depends on the sign of totalRise.
			if (totalRise > 0)
				treadQuads.writeWithFlags(treadMesh, 1058);
			else
				treadQuads.writeWithFlags(treadMesh, 1041);
		}
		// lower landing
		setStepCorners(width, 0.01f);
		treadQuads.setStraightWall(lowerLeft, lowerRight, stepRise, balustradeInset);
		treadQuads.writeWithFlags(treadMesh, 1026);
		// upper landing
		upperLeft.x += boardOffset;
		treadQuads.setStraightWall(upperLeft, upperRight, stepRise, balustradeInset);
		treadQuads.writeWithFlags(treadMesh, 1026);
	}
	/**
	 * Builds the rail profile at the given lateral position and
	 * a rounded rail above it.
	 */
	private void buildSideRail(EscalatorGroup escalator, float side)
	{
		buildSkirt(side);
		setStepCorners(side, handrailThickness);
		float height = escalatorHeight - 2 * handrailThickness;
		float halfBand = balustradeWidth / 3f;
		buildCappedRail(frameMesh, lowerLeft, lowerRight, upperLeft, upperRight, height, halfBand);
	}
	/**
	 * Builds the bottom and top bands along the profile and
	 * closes them with arcs at both ends
	 */
	private void buildSkirt(float side)
	{
		// The bottom band is at offset 0 and the top band at height - thickness, each thickness
		// tall. Arcs centred at mid-height with radii h/2 - t to h/2 join them, e.g. h = 9 and t =
		// 1 give bands 0..1 and 8..9 and an arc from 3.5 to 4.5.
		setStepCorners(side, 0);
		buildRailBand(handrailMesh, lowerLeft, lowerRight, upperLeft, upperRight, handrailThickness, balustradeWidth / 2f);
		setStepCorners(side, escalatorHeight - handrailThickness);
		buildRailBand(handrailMesh, lowerLeft, lowerRight, upperLeft, upperRight, handrailThickness, balustradeWidth / 2f);
		// now close the band with an arc at each end
		setStepCorners(side, escalatorHeight / 2f);
		Vector3f front = new Vector3f(0, 0, 1);// z-up
		Vector3f right = new Vector3f(-1, 0, 0);// along -x
		Vector3f up = new Vector3f(0, -1, 0);// along -y
		float radius = balustradeWidth;
		buildArcSurface(handrailMesh, lowerLeft, front, right, up, escalatorHeight / 2f - handrailThickness, escalatorHeight / 2f, radius);
		// other end, with mirrored vectors
		right.negate();up.negate();
		buildArcSurface(handrailMesh, upperRight, front, right, up, escalatorHeight / 2f - handrailThickness, escalatorHeight / 2f, radius);
	}
	private void buildArcSurface(TriangleStripShape baggins, Point3f center, Vector3f front, Vector3f right, Vector3f up, float innerRadius, float outerRadius, float thickness)
	{
		Vector3f outerVector = new Vector3f();
		Vector3f innerVector = new Vector3f();
		// A half turn (π) is split into arcSegments quads, each covering steps i to i+1. Points
		// are moved back by thickness/2 along up, so the extrusion is centred on center.
		double angleStep = Math.PI / arcSegments;
		Point3f o1 = new Point3f(center), i1 = new Point3f(center), o2 = new Point3f(center), i2 = new Point3f(center);
		List<Point3f> polar = Arrays.asList(o1, i1, o2, i2);
		for (int i=0; i<arcSegments; i++)
		{
			polar.forEach(p -> p.set(center));
			CircularSweepMesh.rotateVector(outerVector, front, right, angleStep * (i+ 0));
			CircularSweepMesh.rotateVector(innerVector, front, right, angleStep * (i+1));
			GeometryUtil.addScaled(o1, outerVector, innerRadius);
			GeometryUtil.addScaled(i1, innerVector, innerRadius);
			GeometryUtil.addScaled(o2, outerVector, outerRadius);
			GeometryUtil.addScaled(i2, innerVector, outerRadius);
			polar.forEach(p -> GeometryUtil.addScaled(p, up, - thickness / 2f));
			treadQuads.setEndCap(o1, i1, o2, i2, up, thickness);
			treadQuads.writeWithFlags(baggins, 15);
		}
	}

	/**
	 * Builds a rail along the profile points, closed at both ends with a filled half disc
	 * @param leftBottom start point of the profile
	 * @param rightUp end point of the profile
	 * @param height height of the rail
	 * @param radius thickness of the rail
	 */
	private void buildCappedRail(TriangleStripShape baggins, Point3f leftBottom, Point3f rightBottom,
		Point3f leftUp, Point3f rightUp,
		float height, float radius)
	{
		buildRailBand(baggins, leftBottom, rightBottom, leftUp, rightUp, height, radius / 2);
		float z = height / 2;
		Vector3f front = new Vector3f(0, 0, 1);// z-up
		Vector3f right = new Vector3f(-1, 0, 0);// along -x
		Vector3f up = new Vector3f(0, -1, 0);// along -y
		// Inner radius 0 makes each end a filled half disc of radius height/2, centred at
		// mid-height above the first and last profile points.
		float outerRadius = z;
		float innerRadius = 0;
		Point3f center = new Point3f(leftBottom);
		center.z += z;
		buildArcSurface(baggins, center, front, right, up, innerRadius, outerRadius, radius);
		// other end, with mirrored vectors
		right.negate();
		up.negate();
		center.set(rightUp);
		center.z += z;
		buildArcSurface(baggins, center, front, right, up, innerRadius, outerRadius, radius);
	}
	/**
	 * Builds three straight wall pieces connecting the four profile points in order
	 */
	private void buildRailBand(TriangleStripShape stream,
		Point3f leftBottom, Point3f rightBottom, Point3f leftUp, Point3f rightUp,
		float height, float depth)
	{
		// The three walls are, in order, the lower landing, the incline and the upper landing.
		treadQuads.setStraightWall(leftBottom, rightBottom, height, depth);
		treadQuads.writeWithFlags(stream, 15);
		treadQuads.setStraightWall(rightBottom, leftUp, height, depth);
		treadQuads.writeWithFlags(stream, 15);
		treadQuads.setStraightWall(leftUp, rightUp, height, depth);
		treadQuads.writeWithFlags(stream, 15);
	}
	@Override
	public void updateNodeDataChanges(Object src)
	{
		// Null sources are ignored.
		if (src == null)
			return;
		allMeshes.forEach(mesh -> mesh.refresh(src));
		super.updateNodeDataChanges(src);
	}
	@Override
	public void updateNodeBoundsChanges(Object src)
	{
		if (src == null)
			return;
		allMeshes.forEach(mesh -> mesh.updateVertices(src));
		super.updateNodeBoundsChanges(src);
	}
	/**
	 * Add the given mesh to the shown node
	 */
	protected void addMeshTo(TriangleStripShape mesh)
	{
		mesh.addGeometryTo(this);
		mesh.addShapeTo(this);
	}
}
