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
 * Source, Batch of two, Sink: four arrivals, one a second, leave as two batches, each when its
 * second member arrives; the batches are the agents the Batch's newBatch makes.
 */
class BatchTest {

	static class Model extends Agent {
		private static final long serialVersionUID = 1L;

		final List<Double> batchTimes = new ArrayList<>();
		final List<Agent> made = new ArrayList<>();
		final List<Agent> sunk = new ArrayList<>();
		int added;

		Source<Agent> source;
		Batch<Agent, Agent> batch;
		Sink<Agent> sink;

		Model(Engine engine) {
			super(engine, null, null);
			source = new Source<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double interarrivalTime() {
					return 1;
				}
			};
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
			sink = new Sink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent agent) {
					batchTimes.add(time());
					sunk.add(agent);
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
			sink.setParametersToDefaultValues();
			source.create();
			batch.create();
			sink.create();
			source.out.connect(batch.in);
			batch.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			source.start();
			batch.start();
			sink.start();
		}
	}

	@Test
	void aBatchLeavesWhenItIsFull() throws Exception {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		engine.setStopTime(100);
		Model root = new Model(engine);
		BehindTheGate.run(engine, root);

		assertEquals(List.of(2.0, 4.0), root.batchTimes);
		assertEquals(4, root.added);
		assertEquals(root.made, root.sunk);
		assertEquals(0, root.batch.size());
	}
}
