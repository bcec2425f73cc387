package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * A jib crane on a level, its jib of 100 pixels (10 m at 10 pixels per metre) set at 3π/2, its top
 * 80 pixels high: before it moves, its hook hangs at the end of the jib, half a metre below the top,
 * the jib's angle taken into (-π, π]; it reaches as far as its jib.
 */
class JibCraneTest {

	@Test
	void theHookHangsAtTheEndOfTheJibBelowTheTop() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		JibCrane<Agent> crane = new JibCrane<>(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, null, 100, 50, 0, 100, 80,
				3 * Math.PI / 2, false, 0, 0, Color.YELLOW, Color.GRAY, JibCraneDrawingType.JIB_CRANE_INDUSTRIAL);
		new Level(agent, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, crane);

		assertEquals(-Math.PI / 2, crane.getInitialJibAngle(AngleUnits.RADIAN), 1e-12);
		Point hook = crane.getInitialHookPoint(LengthUnits.METER);
		assertEquals(0, hook.x, 1e-9);
		assertEquals(-10, hook.y, 1e-9);
		assertEquals(7.5, hook.z, 1e-9);
		assertTrue(crane.contains(100, 149));
		assertFalse(crane.contains(100, 151));
	}
}
