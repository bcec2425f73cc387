/*
 * Limits how many entities can be between a RestrictedAreaStart and its matching end, and records
 * the peak from the start block's onEnter hook. The end block names its start through
 * restrictedAreaStart, which ties the two into one area. The Queue in front holds arrivals that
 * are turned away while the area is full.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, Queue, RestrictedAreaStart for 2, a 5 s Delay without a capacity limit,
 * RestrictedAreaEnd, Sink: no more than two entities are in the area at once, the next enters
 * when one leaves.
 */
class RestrictedAreaTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();
		int mostInside;

		Source<Agent> source = timedSource(getEngine(), 1);
		Queue<Agent> queue = new Queue<Agent>(getEngine(), this, null);
		RestrictedAreaStart<Agent> start = new RestrictedAreaStart<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onEnter(Agent agent) {
				// Adds one for the entering entity. The expected peak of 2 shows that
				// entitiesInside does not yet count that entity when onEnter runs.
				mostInside = Math.max(mostInside, entitiesInside() + 1);
			}
		};
		Delay<Agent> delay = fixedDelay(getEngine(), 5);
		RestrictedAreaEnd<Agent> end = new RestrictedAreaEnd<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public RestrictedAreaStart restrictedAreaStart() {
				return start;
			}
		};
		Sink<Agent> sink = sink(getEngine(), agent -> exitTimes.add(time()));

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 5);
			setDefaults(queue, start, delay, end, sink);
			queue.capacity = 10;
			start.capacity = 2;
			// With no delay limit, only the area's capacity of 2 holds entities back, so the limit
			// under test is the area's.
			delay.maximumCapacity = true;
			createAll(source, queue, start, delay, end, sink);
			source.out.connect(queue.in);
			queue.out.connect(start.in);
			start.out.connect(delay.in);
			delay.out.connect(end.in);
			end.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, queue, start, delay, end, sink);
		}
	}

	@Test
	void atMostTwoEntitiesAreInsideTheArea() throws Exception {
		Model root = FlowModel.run(Model::new);

		// arrivals at 1..5 s; entries at 1, 2, then 6, 7 as the first two leave, then 11
		assertEquals(List.of(6.0, 7.0, 11.0, 12.0, 16.0), root.exitTimes);
		assertEquals(2, root.mostInside);
		// Every entity has passed the end, so the count is back to zero.
		assertEquals(0, root.start.entitiesInside());
	}
}
