/*
 * Tests the queue with events that carry only a time, draining each queue by polling until it
 * returns null; one test fixes the leaving order per selection mode, the other repeats random
 * selection until every simultaneous event has come first.
 */
package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The engine's event queue: events leave in time order, simultaneous ones as the selection mode
 * says (LIFO, FIFO or any of them at random), and a removed event never leaves.
 */
class EventQueueTest {

	private static ScheduledEvent event(double time) {
		return new ScheduledEvent(null, time);
	}

	/**
	 * Polls until null, so the queue is empty afterwards and the list holds the order in which
	 * events left.
	 */
	private static List<ScheduledEvent> drain(EventQueue queue) {
		List<ScheduledEvent> out = new ArrayList<>();
		for (ScheduledEvent e; (e = queue.poll()) != null;)
			out.add(e);
		return out;
	}

	@Test
	void eventsLeaveInTimeOrderAndSimultaneousOnesByTheSelectionMode() {
		for (Engine.EventSelectionMode mode : new Engine.EventSelectionMode[] { Engine.EVENT_SELECTION_LIFO, Engine.EVENT_SELECTION_FIFO }) {
			EventQueue queue = new EventQueue(new Engine());
			queue.setSelectionMode(mode);
			ScheduledEvent c = event(3), a1 = event(1), b = event(2), a2 = event(1), a3 = event(1), d = event(0.5);
			for (ScheduledEvent e : new ScheduledEvent[] { c, a1, b, a2, a3, d })
				queue.insert(e);
			queue.remove(a2);

			// Three events share time 1 and a2 is removed, so LIFO takes the later inserted a3
			// before a1 and FIFO takes a1 before a3; d at 0.5 leaves first and c at 3 last.
			List<ScheduledEvent> expected = mode == Engine.EVENT_SELECTION_LIFO ? List.of(d, a3, a1, b, c) : List.of(d, a1, a3, b, c);
			assertEquals(expected, drain(queue));
			assertEquals(0, queue.size());
		}
	}

	@Test
	void randomSelectionTakesEachOfTheSimultaneousEvents() {
		Engine engine = new Engine();
		engine.setDefaultRandomGenerator(new java.util.Random(1));
		Set<ScheduledEvent> firsts = new HashSet<>();
		ScheduledEvent[] events = null;
		for (int run = 0; run < 200; run++) {
			EventQueue queue = new EventQueue(engine);
			queue.setSelectionMode(Engine.EVENT_SELECTION_RANDOM);
			// The same four event objects are reinserted in each run, so the set of first events
			// can be compared against them.
			if (events == null)
				events = new ScheduledEvent[] { event(1), event(1), event(1), event(1) };
			for (ScheduledEvent e : events)
				queue.insert(e);
			firsts.add(queue.poll());
			List<ScheduledEvent> rest = drain(queue);
			assertEquals(3, rest.size());
		}
		assertEquals(4, firsts.size());
		assertTrue(firsts.containsAll(List.of(events)));
	}
}
