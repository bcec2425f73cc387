/*
 * Extends the shared walkway scenario with a rectangular area under a PedAreaDescriptor that
 * limits throughput. The descriptor is given the area and a rate and is started, but it is wired
 * to no port. goTo sends every pedestrian to the end line, and the sink records the model time of
 * each arrival. The test runs the model and reads those times back.
 */
package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.PositionChoiceMode;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Three pedestrians, 1 s apart, walk by a PedGoTo through an area whose PedAreaDescriptor lets
 * 1800 per hour (one each 2 s) pass, to a far line and a PedSink.
 */
class PedAreaDescriptorTest {

	static class Model extends PedWalkTest.Walkway {
		private static final long serialVersionUID = 1L;

		/**
		 * Filled by the sink in arrival order, one model time per pedestrian.
		 */
		final List<Double> arrivals = new ArrayList<>();

		RectangularNode area;
		PedAreaDescriptor<Agent> descriptor;

		Model(Engine engine) {
			super(engine);
			source = walkingSource(engine, 1, 1);
			descriptor = new PedAreaDescriptor<Agent>(engine, this, null);
			goTo = new PedGoTo<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public TargetLine locationLine(Agent ped) {
					// Every pedestrian is sent to the same far line, which means crossing the
					// limited area.
					return endLine;
				}
			};
			sink = new PedSink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent ped) {
					// time() is the model time at which this pedestrian reaches the sink.
					arrivals.add(time());
				}
			};
		}

		@Override
		GroundMarkup[] markups() {
			startLine = line(0);
			area = new RectangularNode(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 0, 0, 40, 40, 0, Color.GRAY, Color.BLACK, 1,
					LineStyle.LINE_STYLE_SOLID, PositionChoiceMode.POSITION_CHOICE_RANDOM);
			endLine = line(300);
			return new GroundMarkup[] { startLine, area, endLine };
		}

		@Override
		void createBlocks() {
			// a step of 0.25 s: two seconds hold exactly one pedestrian's allowance
			settings.timeStep = 0.25;
			setUpSource(3);
			descriptor.setParametersToDefaultValues();
			descriptor.locationArea = area;
			// 1800 per hour is 0.5 per second, or one pedestrian each 2 s. With 0.25 s steps, that
			// allowance spans 8 steps.
			descriptor.throughput = 1800;
			descriptor.create();
			goTo.setParametersToDefaultValues();
			goTo.locationType = PedConstants.LocationType.LINE;
			sink.setParametersToDefaultValues();
			createInLine(goTo, goTo.in, goTo.out);
		}

		@Override
		void startBlocks() {
			// The descriptor is linked to no port, so it is started here on its own.
			descriptor.start();
			startInLine(goTo);
		}
	}

	@Test
	void theAreaLetsOnePedestrianPassEachTwoSeconds() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 120);

		assertEquals(3, root.arrivals.size(), "arrived at " + root.arrivals);
		// Only the last gap is checked, with a tolerance of 0.6 s. A gap of 1 s, the spacing at
		// the source, would fall outside 2 ± 0.6, so passing shows that the limit held the third
		// pedestrian back.
		assertEquals(2, root.arrivals.get(2) - root.arrivals.get(1), 0.6);
	}
}
