package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.internal.sync.StorageTankChange;
import com.miremex.engine.markup.StorageTank;

class StorageTankShapeTest {

	/** Lowest and highest z of a buffer's vertices, and its largest distance from the tank's axis. */
	private static float[] extent(TriangleStripShape buffer) {
		float[] e = {Float.MAX_VALUE, -Float.MAX_VALUE, 0};
		for (int i = 0; i < buffer.vertices.length; i += 3) {
			e[0] = Math.min(e[0], buffer.vertices[i + 2]);
			e[1] = Math.max(e[1], buffer.vertices[i + 2]);
			e[2] = (float) Math.max(e[2], Math.hypot(buffer.vertices[i], buffer.vertices[i + 1]));
		}
		return e;
	}

	/**
	 * A tank 10 across and 6 high holding batches of 30 and 10 out of 80: its wall is a cylinder of
	 * radius 5 from 0 to 6, the first batch fills it from 0 to 2.25 and the second from there to 3,
	 * just inside the wall.
	 */
	@Test
	void aTanksBatchesStackFromTheBottomByTheirShareOfTheCapacity() {
		StorageTank tank = new StorageTank();
		tank.setDiameter(10);
		StorageTankShape shape = new StorageTankShape();
		shape.update(new StorageTankChange(tank, 6, Color.GRAY, List.of(Color.RED, Color.BLUE), List.of(30f, 10f), 80), null);

		float[] wall = extent(shape.boundsBuffers);
		assertEquals(0, wall[0], 1e-5);
		assertEquals(6, wall[1], 1e-5);
		assertEquals(5, wall[2], 1e-3);
		assertEquals(2, shape.extraBuffers.size());
		float[] first = extent(shape.extraBuffers.get(0));
		float[] second = extent(shape.extraBuffers.get(1));
		assertEquals(0, first[0], 1e-5);
		assertEquals(2.25, first[1], 1e-5);
		assertEquals(2.25, second[0], 1e-5);
		assertEquals(3, second[1], 1e-5);
		assertTrue(first[2] < 5 && first[2] > 4.9, "radius " + first[2]);
	}
}
