package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import com.miremex.engine.internal.y.RackData;
import com.miremex.engine.markup.PalletRack;

class PalletRackShapeTest {

	private static float maxZ(TriangleStripShape mesh) {
		float z = -Float.MAX_VALUE;
		for (int i = 2; i < mesh.vertices.length; i += 3) {
			z = Math.max(z, mesh.vertices[i]);
		}
		return z;
	}

	private static TriangleStripShape mesh(PalletRackShape shape, String name) throws Exception {
		Field field = PalletRackShape.class.getDeclaredField(name);
		field.setAccessible(true);
		return (TriangleStripShape) field.get(shape);
	}

	/**
	 * A rack of 3 levels 3 high and 5 positions, an upright every 2 positions: the meshes are sized
	 * for exactly the boxes built (a floor board per level; a cross piece per position boundary and
	 * level, posts on the upper levels), the floors' tops 0.1 above the top level, the cross pieces'
	 * 0.25.
	 */
	@Test
	void aRacksMeshesHoldExactlyItsBoardsPostsAndCrossPieces() throws Exception {
		PalletRack rack = new PalletRack();
		rack.setLength(10);
		rack.setDepth(2);
		rack.setLevelHeight(3);
		rack.setNumberOfLevels(3);
		rack.setNumberOfPositions(5);
		PalletRackShape shape = new PalletRackShape();
		shape.rebuild(new RackData(rack, Color.GRAY, Color.ORANGE, 2), null);

		TriangleStripShape floors = mesh(shape, "floorMesh"), beams = mesh(shape, "beamMesh");
		assertEquals(3 * 6, floors.vertexOffset);
		assertEquals(floors.stripCounts.length, floors.vertexOffset);
		assertEquals((3 * 6 + 2 * 8) * 6, beams.vertexOffset);
		assertEquals(beams.stripCounts.length, beams.vertexOffset);
		assertEquals(6.1f, maxZ(floors), 1e-5f);
		assertEquals(6.25f, maxZ(beams), 1e-5f);
	}
}
