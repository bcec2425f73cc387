/*
 * Builds a pallet rack from boxes in two triangle-strip shapes: floorMesh receives one beam per
 * level and beamMesh receives the uprights and cross pieces. buildRack first sizes both buffers
 * from the levels, positions and uprightInterval. It then lays out each level at i * levelHeight,
 * plus a second rack shifted in -y for the two-rack type. Every box passes through one reused
 * SegmentMeshBuilder, and rebuild applies textures before adding the geometry.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.y.RackData;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackType;

import javax.vecmath.Point3f;

class PalletRackShape extends DeferredShapeNode {
	private TriangleStripShape floorMesh = new TriangleStripShape();
	private TriangleStripShape beamMesh = new TriangleStripShape();

	private SegmentMeshBuilder quadBuilder = new SegmentMeshBuilder();
	private Point3f startPoint = new Point3f();
	private Point3f endPoint = new Point3f();

	private final static float HALF_BEAM_SIZE = 0.5f;
	private final static float QUARTER_DEPTH = 0.25f;
	private final static float BEAM_THICKNESS = 0.1f;

	private int uprightInterval = 2;

	public PalletRackShape() {
		// Floor and beam meshes attach to different appearance holders, which
		// updateNodeDataChanges later refreshes separately.
		floorMesh.attachTo(appearanceHolder, transformGroup);
		beamMesh.attachTo(shapeNode, transformGroup);
	}

	void rebuild(RackData data, TextureResolver resolver) {
		buildRack(data);
		buildMeshes(data, resolver);
		beamMesh.addGeometryTo(this);
		floorMesh.addGeometryTo(this);
	}
	
	private void buildMeshes(RackData data, TextureResolver resolver) {
		beamMesh.setTexture(data.beamTexture, resolver);
		floorMesh.setTexture(data.floorTexture, resolver);
	}

	private void addBeam(Point3f vector, float depth, float length) {
		// The beam runs along x for the full length, centred half a depth behind the level's
		// reference point.
		startPoint.set(vector.x, vector.y - depth / 2, vector.z);
		endPoint.set(vector.x + length, vector.y - depth / 2, vector.z);
		quadBuilder.setStraightWall(startPoint, endPoint, BEAM_THICKNESS, depth/2);
		flushQuads(quadBuilder, floorMesh);

	}
	
	private void flushQuads(SegmentMeshBuilder builder, TriangleStripShape shape) {
		// Flag 63 sets all six bits from 1 to 0x20, giving a closed box with both ends; the
		// returned count advances the shape's vertex offset.
		shape.addOffset(builder.buildGeometry(shape.vertices, shape.normals,
				shape.stripCounts, shape.vertexOffset, 63));
	}
	
	private void addUprights(Point3f vec, float depth, float length, int intervals, float levelHeight, float zOffset) {
		// A length of 10 with 4 intervals gives a step of 2.5 and posts at 0, 2.5, 5, 7.5 and 10.
		float step = length / intervals;
		for (int i = 0; i < (intervals + 1); ++i) {
			float offset = i * step;
			// Tall posts at the front and back are built only for levels above the first (zOffset
			// holds the level index), and only at every uprightInterval-th position and the last
			// one. With interval 2 and 5 intervals that is i = 0, 2, 4, 5.
			if(zOffset!=0 && uprightInterval!=0 && (i % uprightInterval == 0 || i==intervals)) {
				startPoint.set(vec.x + offset, vec.y - HALF_BEAM_SIZE, vec.z - levelHeight);
				endPoint.set(vec.x + offset, vec.y + HALF_BEAM_SIZE, vec.z - levelHeight);
				quadBuilder.setStraightWall(startPoint, endPoint, levelHeight, HALF_BEAM_SIZE);
				flushQuads(quadBuilder, beamMesh);
				startPoint.set(vec.x + offset, vec.y - HALF_BEAM_SIZE - depth, vec.z - levelHeight);
				endPoint.set(vec.x + offset, vec.y + HALF_BEAM_SIZE - depth, vec.z - levelHeight);
				quadBuilder.setStraightWall(startPoint, endPoint, levelHeight, HALF_BEAM_SIZE);
				flushQuads(quadBuilder, beamMesh);
			}
			// Every position gets a short cross piece spanning the full depth, QUARTER_DEPTH below
			// the level.
			startPoint.set(vec.x + offset, vec.y - depth, vec.z - QUARTER_DEPTH);
			endPoint.set(vec.x + offset, vec.y, vec.z - QUARTER_DEPTH);
			quadBuilder.setStraightWall(startPoint, endPoint, HALF_BEAM_SIZE, QUARTER_DEPTH);
			flushQuads(quadBuilder, beamMesh);
		}
	}

	private void buildRack(RackData data) {
		PalletRack item = (PalletRack) data.getElement();
		uprightInterval = data.uprightInterval;
		float length = (float) item.getLength();
		float depth = (float) item.getDepth();
		float depthLeft = (float) item.getDepthRight();
		float aisle = (float) item.getAisleDepth();
		float levelHeight = (float) item.getLevelHeight();

		int levels = item.numberOfLevels();
		int positions = item.numberOfPositions();
		
		// Box count for the buffers: one cross piece per post per level, plus two uprights per
		// chosen post above the ground. For 3 levels, 4 positions and interval 2 this gives 3 * 5
		// + 2 * 2 * (3 / 2 + 2) = 27.
		int wallCount = levels * (positions + 1);
		wallCount += (levels - 1) * 2 * (uprightInterval==0 ? 0 : Math.max(positions - 1, 0) / uprightInterval + 2);
		
		int floorCount = levels;
		if(item.getType()==PalletRackType.PALLET_RACK_TWO_PALLET_RACKS) {
			floorCount *= 2;
			wallCount *= 2;
		}
		
		// Reserves 6 faces of 4 vertices per box, so 27 boxes take 648 vertices.
		int floorVertexAmount = floorCount * 6 * 4;
		int wallVertexAmount = wallCount * 6 * 4;
		floorMesh.allocate(floorCount * 3 * 2, floorVertexAmount);
		beamMesh.allocate(wallCount * 3 * 2, wallVertexAmount);
		

		Point3f wallStart = new Point3f();
		wallStart.set(0f, 0f, 0f);
		for (int i = 0; i < levels; ++i) {
			wallStart.z = i * levelHeight;
			addBeam(wallStart, depth, length);
			addUprights(wallStart, depth, length, positions, levelHeight, i);
		}
		
		if(item.getType()==PalletRackType.PALLET_RACK_TWO_PALLET_RACKS) {
			// The second rack sits depth plus aisle away in -y and uses getDepthRight as its
			// depth.
			wallStart.set(0f, -(depth+aisle), 0f);
			for (int i = 0; i < levels; ++i) {
				wallStart.z = i * levelHeight;
				addBeam(wallStart, depthLeft, length);
				addUprights(wallStart, depthLeft, length, positions, levelHeight, i);
			}
		}
		// Called once, after every box of both racks has been flushed.
		beamMesh.updateGeometry();
		floorMesh.updateGeometry();
	}

	@Override
	void initShape() {
		floorMesh.addShapeTo(this);
	}

	@Override
	void rebuildMesh() {
		beamMesh.addShapeTo(this);
	}

	@Override 
	public void updateNodeDataChanges(Object appearance) {
		// A null appearance is ignored, and no refresh or superclass call is made.
		if(appearance==null) {
			return;
		}
		floorMesh.refreshWith(appearance, appearanceHolder);
		beamMesh.refreshWith(appearance, shapeNode);
		super.updateNodeDataChanges(appearance);
	}
}
