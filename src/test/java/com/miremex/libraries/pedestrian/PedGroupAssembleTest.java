package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.PositionChoiceMode;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Two pedestrians, 1 s apart, gather in a PedGroupAssemble's area into a group of two; the
 * group's end releases both from the block's manual wait, and they leave by a PedSink.
 */
class PedGroupAssembleTest {

	static class Model extends PedWalkTest.Walkway {
		private static final long serialVersionUID = 1L;

		final List<Double> left = new ArrayList<>();
		int groupsEnded;
		int entered;

		RectangularNode area;
		PedGroupAssemble<Agent> assemble;

		Model(Engine engine) {
			super(engine);
			source = walkingSource(engine, Double.NaN, Double.NaN);
			assemble = new PedGroupAssemble<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public AreaNode locationArea(Agent ped) {
					return area;
				}

				@Override
				public int groupSize(Agent ped) {
					return 2;
				}

				@Override
				public void onEnter(Agent ped) {
					entered++;
				}

				@Override
				public void onEndGrouping(PedGroup group, Agent leader) {
					groupsEnded++;
				}
			};
			sink = new PedSink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent ped) {
					left.add(time());
				}
			};
		}

		@Override
		GroundMarkup[] markups() {
			startLine = line(0);
			area = new RectangularNode(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 80, 0, 0, 40, 40, 0, Color.GRAY, Color.BLACK, 1,
					LineStyle.LINE_STYLE_SOLID, PositionChoiceMode.POSITION_CHOICE_RANDOM);
			return new GroundMarkup[] { startLine, area };
		}

		@Override
		void createBlocks() {
			setUpSource(2);
			assemble.setParametersToDefaultValues();
			sink.setParametersToDefaultValues();
			createInLine(assemble, assemble.in, assemble.out);
		}

		@Override
		void startBlocks() {
			startInLine(assemble);
		}
	}

	@Test
	void aGroupOfTwoIsReleasedWhenItsSizeIsReached() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 120);

		assertEquals(1, root.groupsEnded);
		assertEquals(2, root.left.size());
		assertEquals(root.left.get(0), root.left.get(1), 1e-9);
	}

	@Test
	void onEnterRunsForEachPedestrian() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 120);

		assertEquals(2, root.entered);
	}
}
