package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, Wait with a 5 s timeout, Sinks at out and outTimeout: the entity freed at 3.5 s leaves
 * through out then, the others through outTimeout 5 s after they entered.
 */
class WaitTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> freedTimes = new ArrayList<>();
		final List<Double> timedOutTimes = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		Wait<Agent> wait = new Wait<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double timeout(Agent entity) {
				return 5;
			}
		};
		Sink<Agent> freed = sink(getEngine(), agent -> freedTimes.add(time()));
		Sink<Agent> timedOut = sink(getEngine(), agent -> timedOutTimes.add(time()));

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 3);
			setDefaults(wait, freed, timedOut);
			wait.enableTimeout = true;
			createAll(source, wait, freed, timedOut);
			source.out.connect(wait.in);
			wait.out.connect(freed.in);
			wait.outTimeout.connect(timedOut.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, wait, freed, timedOut);
			at(3.5, () -> wait.free(wait.get(0)));
		}
	}

	@Test
	void aFreedEntityLeavesAtOnceTheOthersAtTheirTimeout() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(3.5), root.freedTimes);
		assertEquals(List.of(7.0, 8.0), root.timedOutTimes);
		assertEquals(0, root.wait.size());
	}
}
