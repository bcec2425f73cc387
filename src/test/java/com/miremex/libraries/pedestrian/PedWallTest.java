/*
 * Builds the pedestrian walk with a wall added as a third markup, and on each step event compares
 * every pedestrian's x with its x at the previous step, so that a move from below 100 to 100 or
 * more records the y where it happened. The test runs for 120 s, then checks three things: three
 * pedestrians reached the sink, three crossings were seen and all lie above the wall's end, and
 * each walk took more than 21 s.
 */
package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Wall;
import com.miremex.engine.markup.WallFillingType;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Pedestrians find their way around a wall: the walk of {@link PedWalkTest} with a wall across
 * the straight way at x = 100 pixels, from y = -100 to y = 60; they cross x = 100 only beyond the
 * wall's end and take longer than the straight 20 s.
 */
class PedWallTest {

	static class Model extends PedWalkTest.Model {
		private static final long serialVersionUID = 1L;

		/**
		 * Each pedestrian's position after the last step; put returns the one before, or null the
		 * first time a pedestrian is seen.
		 */
		final Map<Agent, double[]> last = new HashMap<>();
		final List<Double> crossedAtY = new ArrayList<>();

		Model(Engine engine) {
			super(engine);
		}

		@Override
		GroundMarkup[] markups() {
			// Only elements 0 and 1 of the base markups are kept, with the wall put in as element
			// 2.
			GroundMarkup[] lines = super.markups();
			Wall wall = new Wall(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, WallFillingType.WALL_FILL_NONE, Color.GRAY, 1, 0,
					new MarkupSegmentLine(100, -100, 0, 100, 60, 0));
			return new GroundMarkup[] { lines[0], lines[1], wall };
		}

		@Override
		public void executeActionOf(EventTimeout e) {
			// The base handling runs first, so the positions read below are the ones left after
			// this event.
			super.executeActionOf(e);
			if (e == stepEvent) {
				for (Agent ped : settings.getPeds()) {
					double[] before = last.put(ped, new double[] { ped.getX(), ped.getY() });
					// A null earlier position means the pedestrian was not yet seen, so no
					// crossing is counted. A step from x = 99.6 to x = 100.3 records the y after
					// that step.
					if (before != null && before[0] < 100 && ped.getX() >= 100) {
						crossedAtY.add(ped.getY());
					}
				}
			}
		}
	}

	@Test
	void pedestriansWalkAroundTheWallsEnd() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 120);

		assertEquals(3, root.sink.countPeds());
		assertEquals(3, root.crossedAtY.size());
		for (double y : root.crossedAtY) {
			assertTrue(y > 60, "crossed the wall's line at y = " + y);
		}
		for (int i = 0; i < 3; i++) {
			// Pedestrian i is taken to start at i + 1 s: an arrival at 23.5 s for i = 1 gives a
			// walk of 22.5 s.
			assertTrue(root.arrivals.get(i) - (i + 1) > 21, "walked for " + (root.arrivals.get(i) - (i + 1)) + " s");
		}
	}
}
