package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.GroundMarkup;

/**
 * A PedSelectOutput choosing by exit number sends the pedestrians, appearing 1 s apart, in turn
 * to its first and second outputs, each leading to a PedSink, at once.
 */
class PedSelectOutputTest {

	static class Model extends PedWalkTest.Walkway {
		private static final long serialVersionUID = 1L;

		final List<Double> first = new ArrayList<>();
		final List<Double> second = new ArrayList<>();
		int entered;

		PedSelectOutput<Agent> select;
		PedSink<Agent> sink2;

		Model(Engine engine) {
			super(engine);
			source = walkingSource(engine, 1, 1);
			select = new PedSelectOutput<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public int exitNumber(Agent ped) {
					return entered++ % 2 + 1;
				}
			};
			sink = sinkInto(engine, first);
			sink2 = sinkInto(engine, second);
		}

		PedSink<Agent> sinkInto(Engine engine, List<Double> times) {
			return new PedSink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent ped) {
					times.add(time());
				}
			};
		}

		@Override
		GroundMarkup[] markups() {
			startLine = line(0);
			return new GroundMarkup[] { startLine };
		}

		@Override
		void createBlocks() {
			setUpSource(4);
			select.setParametersToDefaultValues();
			select.type = PedSelectOutput.TYPE_EXIT_NUMBER;
			sink.setParametersToDefaultValues();
			sink2.setParametersToDefaultValues();
			sink2.create();
			createInLine(select, select.in, select.out1);
			select.out2.connect(sink2.in);
		}

		@Override
		void startBlocks() {
			startInLine(select);
			sink2.start();
		}
	}

	@Test
	void pedestriansGoToTheOutputOfTheirExitNumber() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 20);

		assertEquals(List.of(1.0, 3.0), root.first);
		assertEquals(List.of(2.0, 4.0), root.second);
	}
}
