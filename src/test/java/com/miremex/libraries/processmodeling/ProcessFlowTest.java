package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * A flowchart built as generated model code builds it (blocks made by their owner with the
 * (Engine, owner, population) constructor, parameters set, created, connected and started), run
 * on the engine: Source, Queue, Delay with room for one, Sink.
 */
class ProcessFlowTest {

	/** Root agent of the model: arrivals every second (5 of them), a delay of 2 s for one at a time */
	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();

		Source<Agent> source;
		Queue<Agent> queue;
		Delay<Agent> delay;
		Sink<Agent> sink;

		Model(Engine engine) {
			super(engine);
			source = timedSource(engine, 1);
			queue = new Queue<Agent>(engine, this, null);
			delay = new Delay<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double delayTime(Agent agent) {
					return 2;
				}
			};
			sink = sink(engine, agent -> exitTimes.add(time()));
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 5);
			queue.setParametersToDefaultValues();
			queue.capacity = 100;
			delay.setParametersToDefaultValues();
			delay.capacity = 1;
			sink.setParametersToDefaultValues();
			createAll(source, queue, delay, sink);
			source.out.connect(queue.in);
			queue.out.connect(delay.in);
			delay.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, queue, delay, sink);
		}
	}

	@Test
	void entitiesWaitInTheQueueWhileTheDelayIsBusy() throws Exception {
		Model root = FlowModel.run(Model::new);

		// arrivals at 1..5 s; one at a time through the 2 s delay: done at 3, 5, 7, 9, 11 s
		assertEquals(List.of(3.0, 5.0, 7.0, 9.0, 11.0), root.exitTimes);
		assertEquals(5, root.source.count());
		assertEquals(5, root.sink.count());
		assertEquals(0, root.queue.size());
		// the delay is busy from 1 to 11 s: its utilization over 100 s is 0.1
		assertEquals(0.1, root.delay.statsUtilization.mean(100), 1e-9);
	}
}
