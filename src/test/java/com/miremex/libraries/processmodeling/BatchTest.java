package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, Batch of two, Sink: four arrivals, one a second, leave as two batches, each when its
 * second member arrives; the batches are the agents the Batch's newBatch makes.
 */
class BatchTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> batchTimes = new ArrayList<>();
		final List<Agent> made = new ArrayList<>();
		final List<Agent> sunk = new ArrayList<>();
		int added;

		Source<Agent> source;
		Batch<Agent, Agent> batch;
		Sink<Agent> sink;

		Model(Engine engine) {
			super(engine);
			source = timedSource(engine, 1);
			batch = new Batch<Agent, Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onAdd(Agent agent, Agent b) {
					added++;
				}

				@Override
				public Agent newBatch() {
					Agent b = new Agent();
					made.add(b);
					return b;
				}
			};
			sink = sink(engine, agent -> {
				batchTimes.add(time());
				sunk.add(agent);
			});
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 4);
			batch.setParametersToDefaultValues();
			batch.batchSize = 2;
			sink.setParametersToDefaultValues();
			createAll(source, batch, sink);
			source.out.connect(batch.in);
			batch.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, batch, sink);
		}
	}

	@Test
	void aBatchLeavesWhenItIsFull() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(2.0, 4.0), root.batchTimes);
		assertEquals(4, root.added);
		assertEquals(root.made, root.sunk);
		assertEquals(0, root.batch.size());
	}
}
