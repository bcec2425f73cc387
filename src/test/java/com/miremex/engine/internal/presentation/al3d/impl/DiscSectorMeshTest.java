package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import com.miremex.engine.internal.scene.SectorState;

class DiscSectorMeshTest {

	/**
	 * A full round of radius 10 in 8 segments, its line 12 to each side of the rim: the line covers
	 * the centre, so every inner point of its top face, the closing one too, is the centre.
	 */
	@Test
	void aLineWiderThanTheRoundMeetsAtItsCentre() {
		DiscSectorMesh mesh = new DiscSectorMesh();
		mesh.buildShape(new SectorState(null, Color.GRAY, 12, 2, 10, 10, 8, 0, 2 * Math.PI, 0), null);
		for (int slice = 0; slice <= 8; slice++) {
			assertEquals(0, mesh.innerVertices[slice * 6], 1e-6f, "x of slice " + slice);
			assertEquals(0, mesh.innerVertices[slice * 6 + 1], 1e-6f, "y of slice " + slice);
		}
	}
}
