package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Two Sources into a Combine (new entity), Sink; the faster source waits in a Queue: a pair
 * combines when its later member arrives, and the Combine holds one pair at a time, so the pairs
 * are (1, 3) and (2, 6).
 */
class CombineTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> combinedTimes = new ArrayList<>();
		final List<double[]> pairs = new ArrayList<>();
		final List<Agent> combined = new ArrayList<>();
		final List<Agent> inputs = new ArrayList<>();

		Source<Agent> first;
		Source<Agent> second;
		Queue<Agent> queue;
		Combine<Agent, Agent, Agent> combine;
		Sink<Agent> sink;

		Model(Engine engine) {
			super(engine);
			first = timedSource(engine, 1);
			second = timedSource(engine, 3);
			queue = new Queue<Agent>(engine, this, null);
			combine = new Combine<Agent, Agent, Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onExit(Agent c, Agent a1, Agent a2) {
					inputs.add(a1);
					inputs.add(a2);
				}
			};
			sink = sink(engine, agent -> {
				combined.add(agent);
				combinedTimes.add(time());
			});
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(first, 2);
			setUpTimedSource(second, 2);
			queue.setParametersToDefaultValues();
			queue.capacity = 10;
			setDefaults(combine, sink);
			createAll(first, second, queue, combine, sink);
			first.out.connect(queue.in);
			queue.out.connect(combine.in1);
			second.out.connect(combine.in2);
			combine.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(first, second, queue, combine, sink);
		}
	}

	@Test
	void aPairCombinesWhenItsLaterMemberArrives() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(3.0, 6.0), root.combinedTimes);
		assertEquals(4, root.inputs.size());
		for (Agent c : root.combined) {
			assertNotSame(root.inputs.get(0), c);
			assertNotSame(root.inputs.get(1), c);
		}
	}
}
