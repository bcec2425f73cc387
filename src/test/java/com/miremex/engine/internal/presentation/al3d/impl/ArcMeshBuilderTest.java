package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.engine.markup.MarkupSegmentArc;

class ArcMeshBuilderTest {

	/**
	 * A quarter circle of radius 10 around the origin (two parts of 45 degrees), built 1 wide to each
	 * side and 2 high: its top, bottom and both walls are slices whose corners lie on radius 9 or 11
	 * at height 0 or 2, sweeping the quarter (y mirrored for the scene) from one end to the other.
	 */
	@Test
	void anArcBecomesSlicesOfABandAlongIt() {
		double q = Math.PI / 4;
		MarkupSegmentArc arc = new MarkupSegmentArc(10, 0, 0, 0, 10, 0, 0, 0, 1,
				0, 0, 10, 0, q, 0, 0, 10, q, q);
		ArcMeshBuilder builder = new ArcMeshBuilder();
		builder.set(arc, 1, 2, 0);
		builder.setFlags(15);
		int quads = builder.getFlags();
		float[] positions = new float[quads * 12];
		float[] normals = new float[quads * 12];
		int[] strips = new int[quads];
		assertEquals(quads, builder.buildGeometry(positions, normals, strips, 0, 15));
		assertEquals(0, quads % 4);

		double minAngle = Double.MAX_VALUE, maxAngle = -Double.MAX_VALUE;
		for (int i = 0; i < positions.length; i += 3) {
			double r = Math.hypot(positions[i], positions[i + 1]);
			assertTrue(Math.abs(r - 9) < 1e-3 || Math.abs(r - 11) < 1e-3, "radius " + r);
			assertTrue(Math.abs(positions[i + 2]) < 1e-5 || Math.abs(positions[i + 2] - 2) < 1e-5, "z " + positions[i + 2]);
			double angle = Math.atan2(positions[i + 1], positions[i]);
			minAngle = Math.min(minAngle, angle);
			maxAngle = Math.max(maxAngle, angle);
		}
		assertEquals(-Math.PI / 2, minAngle, 1e-4);
		assertEquals(0, maxAngle, 1e-4);
		for (int strip : strips) {
			assertEquals(4, strip);
		}
	}

	/**
	 * Each cap of a quarter circle closes the band at one of its two ends (scene angles 0 and -90
	 * degrees), whichever way the arc runs, and not at the join of its two parts (-45 degrees).
	 */
	@Test
	void theCapsCloseAnArcAtItsTwoEndsInEitherDirection() {
		double q = Math.PI / 4;
		MarkupSegmentArc forward = new MarkupSegmentArc(10, 0, 0, 0, 10, 0, 0, 0, 1,
				0, 0, 10, 0, q, 0, 0, 10, q, q);
		MarkupSegmentArc backward = new MarkupSegmentArc(0, 10, 0, 10, 0, 0, 0, 0, 1,
				0, 0, 10, 2 * q, -q, 0, 0, 10, q, -q);
		for (MarkupSegmentArc arc : new MarkupSegmentArc[] { forward, backward }) {
			ArcMeshBuilder builder = new ArcMeshBuilder();
			builder.set(arc, 1, 2, 0);
			builder.setFlags(15 | 0x30);
			int quads = builder.getFlags();
			float[] positions = new float[quads * 12];
			builder.buildGeometry(positions, new float[quads * 12], new int[quads], 0, 15 | 0x30);

			// the two caps come first, four corners each
			double[] capAngles = new double[2];
			for (int cap = 0; cap < 2; cap++) {
				capAngles[cap] = Math.atan2(positions[cap * 12 + 1], positions[cap * 12]);
				for (int i = cap * 12; i < cap * 12 + 12; i += 3) {
					assertEquals(capAngles[cap], Math.atan2(positions[i + 1], positions[i]), 1e-4);
				}
			}
			assertEquals(-Math.PI / 2, Math.min(capAngles[0], capAngles[1]), 1e-4);
			assertEquals(0, Math.max(capAngles[0], capAngles[1]), 1e-4);
		}
	}
}
