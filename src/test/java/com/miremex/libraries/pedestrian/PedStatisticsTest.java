package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Engine;
import com.miremex.engine.markup.DensityMap;
import com.miremex.engine.markup.DensityMapColorScheme;
import com.miremex.engine.markup.FlowStatisticsDirection;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * The walk of PedWalkTest (three pedestrians, 20 m) on a ground that also holds a flow statistics
 * line across the way at 10 m and a density map over the way: the line counts the three crossings,
 * the map has seen pedestrians on the way and none beside it.
 */
class PedStatisticsTest {

	static class Model extends PedWalkTest.Model {
		private static final long serialVersionUID = 1L;

		PedFlowStatistics flow;
		DensityMap density;

		Model(Engine engine) {
			super(engine);
		}

		@Override
		GroundMarkup[] markups() {
			GroundMarkup[] lines = super.markups();
			flow = new PedFlowStatistics(this, ShapeDrawMode.SHAPE_DRAW_2D, true, 100, 0, 100, 40, FlowStatisticsDirection.FLOW_STATISTICS_BOTH, Color.RED);
			density = new DensityMap(this, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, -100, 200, 240, 0.5, 1, false, DensityMapColorScheme.LINEAR);
			return new GroundMarkup[] { lines[0], lines[1], flow, density };
		}
	}

	@Test
	void theLineCountsTheCrossingsAndTheMapTheDensityOnTheWay() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 120);

		assertEquals(3, root.flow.countPeds());
		double onTheWay = 0;
		for (int y = 0; y <= 40; y += 2) {
			onTheWay = Math.max(onTheWay, root.density.maximumDensity(150, y));
		}
		assertTrue(onTheWay > 0, "density on the way " + onTheWay);
		assertEquals(0, root.density.maximumDensity(150, -80));
	}
}
