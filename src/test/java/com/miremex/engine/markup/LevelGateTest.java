package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.Point;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A level's gates: paired both ways (pairing a paired gate with a third one is an error, and the gate turns red), the longer
 * of two paired gates is shortened to the other's length when the level initializes them, and a gate
 * holds the points near its segment.
 */
class LevelGateTest {

	@Test
	void pairedGatesOfALevelGetEqualLength() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		LevelGate a = new LevelGate(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 40, 0, null);
		LevelGate b = new LevelGate(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 0, 0, 30, null);
		a.setPairedPort(b);
		assertSame(a, b.getPairedPort());

		Level level = new Level(agent, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, a, b);
		assertEquals(List.of(a, b), level.getGates());
		assertSame(level, a.getLevel());

		assertPoint(30, 0, a.getRight());
		assertPoint(15, 0, a.getCentroid());
		assertPoint(100, 30, b.getRight());
		assertTrue(a.contains(20, 0));
		assertFalse(a.contains(20, 1));
		assertTrue(a.contains(20, 1, 2));

		LevelGate c = new LevelGate(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 50, 10, 0, null);
		assertThrows(RuntimeException.class, () -> a.setPairedPort(c));
		assertEquals(UtilitiesColor.red, a.getColor());
		b.setPairedPort(null);
		assertEquals(null, a.getPairedPort());
	}

	private static void assertPoint(double x, double y, Point p) {
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
	}
}
