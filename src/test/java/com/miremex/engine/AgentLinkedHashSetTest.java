package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.internal.DisposableIterator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A population of three agents in the order they were added.
 */
class AgentLinkedHashSetTest {

	private final Engine engine = new Engine();
	private final AgentLinkedHashSet<Agent> set = new AgentLinkedHashSet<>(new Agent(engine, null, null));
	private final Agent a = new Agent(engine, null, null), b = new Agent(engine, null, null), c = new Agent(engine, null, null);

	@Test
	void anIterationGoesOnWhenTheFirstAgentItReturnedLeaves() {
		set._add(a);
		set._add(b);
		set._add(c);
		List<Agent> seen = new ArrayList<>();
		DisposableIterator<Agent> it = set.createIterator();
		while (it.hasNext()) {
			Agent agent = it.next();
			seen.add(agent);
			if (agent == a) {
				set._remove(a);
			}
		}
		it.dispose();

		assertEquals(List.of(a, b, c), seen);
	}

	@Test
	void anAgentAddedAfterItsIndexWasAskedForHasItsIndex() {
		set._add(a);
		assertEquals(-1, set.indexOf(b));
		set._add(b);

		assertEquals(1, set.indexOf(b));
	}
}
