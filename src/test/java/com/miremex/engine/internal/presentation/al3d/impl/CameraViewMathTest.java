package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;

class CameraViewMathTest {

	private static void assertPoint(float x, float y, float z, Vector3f p) {
		assertEquals(x, p.x, 1e-3f);
		assertEquals(y, p.y, 1e-3f);
		assertEquals(z, p.z, 1e-3f);
	}

	/** Orbiting turns around the point of the ground the camera looks at; panning drags the ground point under the mouse. */
	@Test
	void theCameraLooksAtTheGroundPointItOrbitsAndPansAround() {
		float pitch = (float) Math.PI / 4;
		// the navigator's starting camera, 300 back and 300 up, looking 45 degrees down
		assertPoint(0, 0, 0, CameraViewMath.computeViewPoint(new Vector3f(0, -300, 300), 0, pitch));
		// the same camera turned a quarter round looks along x
		assertPoint(0, 0, 0, CameraViewMath.computeViewPoint(new Vector3f(-300, 0, 300), (float) Math.PI / 2, pitch));

		// looking along y, a point right of the centre of an 800x600 view lies at greater x on the ground
		Vector3f centre = CameraViewMath.projectViewPoint(800, 600, 400, 300, new Vector3f(0, -300, 300), 0, pitch);
		Vector3f right = CameraViewMath.projectViewPoint(800, 600, 600, 300, new Vector3f(0, -300, 300), 0, pitch);
		assertPoint(0, 0, 0, centre);
		assertEquals(0, right.z, 1e-3f);
		assertTrue(right.x > 100, "x " + right.x);

		// looking up, the view meets no ground
		assertNull(CameraViewMath.computeViewPoint(new Vector3f(0, -300, 300), 0, -pitch));
		// a view direction is of unit length
		assertEquals(1f, CameraViewMath.computeViewPointNormalized(800, 600, 10, 20, new Vector3f(), 0.3f, 0.7f).length(), 1e-5f);
	}
}
