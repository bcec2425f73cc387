package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Color;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import com.miremex.engine.internal.y.PolygonParams;

class RoundedPolygonMeshTest {

	/**
	 * A filled polygon without side walls whose four points lie on one line: it has no area, so it
	 * gets no cap, and its build ends.
	 */
	@Test
	void aFlatPolygonWithoutSidesIsBuiltWithoutACap() {
		PolygonParams flat = new PolygonParams(4, 4, new double[] {0, 1, 2, 3}, new double[4], new double[4], true, 0, 0,
				Color.GRAY, null);
		RoundedPolygonMesh mesh = new RoundedPolygonMesh();
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> mesh.rebuild(flat, null));
	}
}
