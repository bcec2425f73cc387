package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, Queue, Hold blocking itself after 2 entities, Sink: the first two pass at their arrival,
 * the rest wait until the hold is unblocked at 10 s, when its count starts over at 2.
 */
class HoldTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		Queue<Agent> queue = new Queue<Agent>(getEngine(), this, null);
		Hold<Agent> hold = new Hold<Agent>(getEngine(), this, null);
		Sink<Agent> sink = sink(getEngine(), agent -> exitTimes.add(time()));

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 5);
			setDefaults(queue, hold, sink);
			queue.capacity = 10;
			hold.mode = Hold.BLOCK_AFTER_N_ENTITIES;
			hold.nEntitiesForSelfBlock = 2;
			createAll(source, queue, hold, sink);
			source.out.connect(queue.in);
			queue.out.connect(hold.in);
			hold.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, queue, hold, sink);
			at(10, hold::unblock);
		}
	}

	@Test
	void theHoldClosesAfterTwoEntitiesAndLetsTwoMorePassWhenUnblocked() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(1.0, 2.0, 10.0, 10.0), root.exitTimes);
		assertTrue(root.hold.isBlocked());
		assertEquals(1, root.queue.size());
	}
}
