/*
 * Routes timed arrivals through a SelectOutput whose condition compares the model time with 2.5 s,
 * not anything about the entity. Each sink records the times at which entities reach it. The test
 * checks those times and the block's counts for the true and false ports.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, SelectOutput by a condition, two Sinks: arrivals before 2.5 s leave by the true port,
 * later ones by the false port.
 */
class SelectOutputTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> trueTimes = new ArrayList<>();
		final List<Double> falseTimes = new ArrayList<>();

		Source<Agent> source;
		SelectOutput<Agent> select;
		Sink<Agent> sinkT;
		Sink<Agent> sinkF;

		Model(Engine engine) {
			super(engine);
			// With four arrivals set below, entities come at 1, 2, 3 and 4 s, as the expected
			// times show.
			source = timedSource(engine, 1);
			select = new SelectOutput<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean condition(Agent agent) {
					// Only the current time matters: at 2.0 s the result is true, at 3.0 s it is
					// false.
					return time() < 2.5;
				}
			};
			sinkT = sink(engine, agent -> trueTimes.add(time()));
			sinkF = sink(engine, agent -> falseTimes.add(time()));
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 4);
			select.setParametersToDefaultValues();
			// Set after the defaults are applied, because the test expects the port to follow
			// condition() exactly.
			select.conditionIsProbabilistic = false;
			setDefaults(sinkT, sinkF);
			createAll(source, select, sinkT, sinkF);
			source.out.connect(select.in);
			select.outT.connect(sinkT.in);
			select.outF.connect(sinkF.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, select, sinkT, sinkF);
		}
	}

	@Test
	void theConditionChoosesThePort() throws Exception {
		Model root = FlowModel.run(Model::new);

		// 1.0 and 2.0 are below 2.5 and 3.0 and 4.0 are above it, so no arrival falls on the
		// boundary.
		assertEquals(List.of(1.0, 2.0), root.trueTimes);
		assertEquals(List.of(3.0, 4.0), root.falseTimes);
		assertEquals(2, root.select.countT());
		assertEquals(2, root.select.countF());
	}
}
