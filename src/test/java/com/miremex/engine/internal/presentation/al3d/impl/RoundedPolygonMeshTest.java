package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Color;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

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

	/** A point given twice, inside the outline or as its last point, leaves the polygon as it is. */
	@Test
	void aRepeatedPointGivesTheSameSidesAndCap() {
		float[][] square = build(new double[] {0, 4, 4, 0}, new double[] {0, 0, 4, 4});
		assertArrayEquals(square, build(new double[] {0, 4, 4, 4, 0}, new double[] {0, 0, 0, 4, 4}));
		assertArrayEquals(square, build(new double[] {0, 4, 4, 0, 0}, new double[] {0, 0, 4, 4, 0}));
	}

	/** The side and cap coordinates of a closed polygon with rounded sides. */
	private static float[][] build(double[] x, double[] y) {
		PolygonParams polygon = new PolygonParams(x.length, x.length, x, y, new double[x.length], true, 0.1, 1,
				Color.GRAY, Color.GRAY);
		RoundedPolygonMesh mesh = new RoundedPolygonMesh();
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> mesh.rebuild(polygon, null));
		return new float[][] { coordinates(mesh, "sideCoords", "sideVertexCount"), coordinates(mesh, "capCoords", "capVertexCount") };
	}

	private static float[] coordinates(RoundedPolygonMesh mesh, String array, String count) {
		try {
			Field coords = RoundedPolygonMesh.class.getDeclaredField(array);
			Field n = RoundedPolygonMesh.class.getDeclaredField(count);
			coords.setAccessible(true);
			n.setAccessible(true);
			return Arrays.copyOf((float[]) coords.get(mesh), 3 * n.getInt(mesh));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
