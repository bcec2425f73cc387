package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;

/**
 * Source, Batch of two, Unbatch, Sink: the members of each batch come out of the Unbatch at the
 * time their batch is complete, in the order they were added, and the batch agents themselves
 * never reach the Sink.
 */
class UnbatchTest {

	static class Model extends Agent {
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
			super(engine, null, null);
			source = new Source<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double interarrivalTime() {
					return 1;
				}

				@Override
				public void onExit(Agent agent) {
					arrivals.add(agent);
				}
			};
			batch = new Batch<Agent, Agent>(engine, this, null);
			unbatch = new Unbatch<Agent, Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent b) {
					batchesUnbatched++;
				}
			};
			sink = new Sink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent agent) {
					sunk.add(agent);
					sinkTimes.add(time());
				}
			};
		}

		@Override
		public void doCreate() {
			super.doCreate();
			source.setParametersToDefaultValues();
			source.arrivalType = Source.ArrivalType.INTERARRIVAL_TIME;
			source.limitArrivals = true;
			source.maxArrivals = 4;
			batch.setParametersToDefaultValues();
			batch.batchSize = 2;
			unbatch.setParametersToDefaultValues();
			sink.setParametersToDefaultValues();
			source.create();
			batch.create();
			unbatch.create();
			sink.create();
			source.out.connect(batch.in);
			batch.out.connect(unbatch.in);
			unbatch.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			source.start();
			batch.start();
			unbatch.start();
			sink.start();
		}
	}

	@Test
	void theMembersOfEachBatchLeaveWhenItIsComplete() throws Exception {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		engine.setStopTime(100);
		Model root = new Model(engine);
		BehindTheGate.run(engine, root);

		assertEquals(2, root.batchesUnbatched);
		assertEquals(root.arrivals, root.sunk);
		assertEquals(List.of(2.0, 2.0, 4.0, 4.0), root.sinkTimes);
		assertEquals(0, root.unbatch.size());
	}
}
