/*
 * Sends four arrivals one second apart through a Batch of two and then an Unbatch. It records the
 * entities as they leave the source, each batch agent entering the Unbatch, and the entities and
 * times at the sink. The test expects two batches, the sink to receive exactly the arrivals in the
 * same order, members leaving at 2 s and 4 s, and the Unbatch to be empty at the end.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, Batch of two, Unbatch, Sink: the members of each batch come out of the Unbatch at the
 * time their batch is complete, in the order they were added, and the batch agents themselves
 * never reach the Sink.
 */
class UnbatchTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Agent> arrivals = new ArrayList<>();
		final List<Agent> sunk = new ArrayList<>();
		final List<Double> sinkTimes = new ArrayList<>();
		int batchesUnbatched;

		Source<Agent> source;
		Batch<Agent, Agent> batch;
		Unbatch<Agent, Agent> unbatch;
		Sink<Agent> sink;

		Model(Engine engine) {
			super(engine);
			source = new Source<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double interarrivalTime() {
					return 1;
				}

				@Override
				public void onExit(Agent agent) {
					// Recorded on leaving the source so the sink order can be compared with it.
					// Because the lists must be equal, no batch agent can have reached the sink.
					arrivals.add(agent);
				}
			};
			batch = new Batch<Agent, Agent>(engine, this, null);
			unbatch = new Unbatch<Agent, Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent b) {
					// Counts batch agents entering the Unbatch, one for each completed batch.
					batchesUnbatched++;
				}
			};
			sink = sink(engine, agent -> {
				sunk.add(agent);
				sinkTimes.add(time());
			});
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 4);
			batch.setParametersToDefaultValues();
			// Set after the defaults so that the batch size is two.
			batch.batchSize = 2;
			setDefaults(unbatch, sink);
			createAll(source, batch, unbatch, sink);
			source.out.connect(batch.in);
			batch.out.connect(unbatch.in);
			unbatch.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, batch, unbatch, sink);
		}
	}

	@Test
	void theMembersOfEachBatchLeaveWhenItIsComplete() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(2, root.batchesUnbatched);
		assertEquals(root.arrivals, root.sunk);
		// Arrivals at 1 s and 2 s complete a batch at 2 s, and those at 3 s and 4 s complete one
		// at 4 s. Both members of a batch leave at that moment.
		assertEquals(List.of(2.0, 2.0, 4.0, 4.0), root.sinkTimes);
		// Nothing is left inside the Unbatch once the members have gone on.
		assertEquals(0, root.unbatch.size());
	}
}
