package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.markup.EscalatorPedestrianBehavior;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.internal.sync.EscalatorChange;
import com.miremex.engine.presentation.ShapeDrawMode;

class EscalatorMeshTest {

	/** Lowest and highest x, y and z of a buffer's vertices. */
	private static float[] extent(TriangleStripShape buffer) {
		float[] e = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
		for (int i = 0; i < 12 * buffer.vertexOffset; i += 3) {
			for (int a = 0; a < 3; a++) {
				e[2 * a] = Math.min(e[2 * a], buffer.vertices[i + a]);
				e[2 * a + 1] = Math.max(e[2 * a + 1], buffer.vertices[i + a]);
			}
		}
		return e;
	}

	/**
	 * One escalator 20 wide rising over 100 at 30 degrees between landings of 10, with balustrades 2
	 * wide: its treads, handrails and balustrades.
	 */
	@Test
	void anEscalatorsStepsClimbFromTheLowerToTheUpperLanding() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		Ground upper = new Ground(agent, "upper", ShapeDrawMode.SHAPE_DRAW_2D3D, 30, true, true);
		EscalatorGroup escalators = new EscalatorGroup(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, upper, 0, 0, 0, 20, 100, 0.5, 1,
				Math.PI / 6, 0, 10, 10, 2, 2, 2, Color.GRAY, true, EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL,
				EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL, new Escalator(EscalatorMovementDirection.UP));
		new Ground(agent, "lower", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, new GroundMarkup[] { escalators });
		EscalatorMesh mesh = new EscalatorMesh();
		mesh.buildEscalator(new EscalatorChange(escalators, Color.GRAY, new double[] { 0 }, true), null);

		// the treads climb tan(30 degrees) * 100 from the lower landing's start to the upper one's end, just
		// above the ground and between the balustrades (0.1 m at 10 pixels per metre)
		assertArrayEquals(new float[] { 0, 120, -19.5f, -0.5f, 0.01f, 57.745f }, extent(mesh.treadMesh), 1e-3f);
		// the handrails run 0.9 m above that profile, their rounded ends out past the landings
		assertEquals(57.735f + 9, extent(mesh.handrailMesh)[5], 1e-3f);
		// the balustrades, 2 wide, on both sides of the 20-wide escalator
		float[] balustrades = extent(mesh.riserMesh);
		assertEquals(2, balustrades[3], 1e-4f);
		assertEquals(-22, balustrades[2], 1e-4f);
	}
}
