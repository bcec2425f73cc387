package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source of five, SelectOutput5 by conditions (entity number 0 to 3 for the first four outputs,
 * the rest to the fifth), a Sink at each output: the n-th entity leaves by output n + 1.
 */
class SelectOutput5Test {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Integer> outputOf = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		SelectOutput5<Agent> select = new SelectOutput5<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean condition1(Agent agent) {
				return number() == 0;
			}

			@Override
			public boolean condition2(Agent agent) {
				return number() == 1;
			}

			@Override
			public boolean condition3(Agent agent) {
				return number() == 2;
			}

			@Override
			public boolean condition4(Agent agent) {
				return number() == 3;
			}
		};
		List<Sink<Agent>> sinks = new ArrayList<>();

		/** The number of the entity being routed: the source counts it once it has left */
		int number() {
			return (int) source.count();
		}

		Model(Engine engine) {
			super(engine);
			for (int i = 1; i <= 5; i++) {
				int output = i;
				sinks.add(sink(engine, agent -> outputOf.add(output)));
			}
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 5);
			setDefaults(select);
			select.type = SelectOutput5.TYPE_CONDITIONS;
			setDefaults(sinks.toArray(new Agent[0]));
			createAll(source, select);
			createAll(sinks.toArray(new Agent[0]));
			source.out.connect(select.in);
			select.out1.connect(sinks.get(0).in);
			select.out2.connect(sinks.get(1).in);
			select.out3.connect(sinks.get(2).in);
			select.out4.connect(sinks.get(3).in);
			select.out5.connect(sinks.get(4).in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, select);
			startAll(sinks.toArray(new Agent[0]));
		}
	}

	@Test
	void eachEntityLeavesByTheOutputOfTheFirstConditionItMeets() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(1, 2, 3, 4, 5), root.outputOf);
	}
}
