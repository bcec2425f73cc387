package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A level as a generated agent builds one: its shapes know the level, keep their order, reach the
 * agent's top-level presentation through it, and the initialized level takes no more elements.
 */
class LevelTest {

	@Test
	void shapesJoinTheLevelInOrderAndItIsFrozenOnInitialize() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		Level level = new Level(agent, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true);
		ShapeRectangle first = new ShapeRectangle(), second = new ShapeRectangle();
		level.addAll(new LevelElement[] { first, second });
		level.initialize();

		assertSame(level, first.getLevel());
		assertEquals(List.of(first, second), level.getShapes());
		assertThrows(RuntimeException.class, () -> level.add(new ShapeRectangle()));

		ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(agent, true, 0, 0, 0, 0, level);
		assertEquals(List.of(first, second), presentation.getShapes());
	}
}
