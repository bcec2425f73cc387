/*
 * Each side's entities are numbered 0, 1, 2 in order of entry, and a pair matches when the two
 * numbers sum to 2. The first side arrives at 1, 2 and 3 s, so all three wait when the second
 * side's entities come at 4, 8 and 12 s. Second-side 0 takes first-side 2, then 1 takes 1, then 2
 * takes 0. Out1 carries the first-side entity of each pair to sink1, which logs its number and
 * time; out2 sends the second-side one to sink2.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Two Sources into a Match, Sinks at out1 and out2; entities are numbered by their order of entry
 * on each side and match when their numbers add up to 2: the three first-side entities (1, 2,
 * 3 s) leave with the second-side ones arriving at 4, 8, 12 s in reverse order.
 */
class MatchTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		/**
		 * Keyed by object identity, so agents are told apart even if equals would call two of them
		 * equal.
		 */
		final Map<Agent, Integer> numbers = new IdentityHashMap<>();
		final List<Integer> out1Numbers = new ArrayList<>();
		final List<Double> out1Times = new ArrayList<>();
		final List<Double> out2Times = new ArrayList<>();
		int matches, entered1, entered2;

		Source<Agent> first = timedSource(getEngine(), 1);
		/**
		 * Interarrival 4 s puts the second side's entities at 4, 8 and 12 s.
		 */
		Source<Agent> second = timedSource(getEngine(), 4);
		Match<Agent, Agent> match = new Match<Agent, Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean matchCondition(Agent t1, Agent t2) {
				// Both agents must already be numbered by the enter hooks; a missing number is
				// null, and unboxing it throws.
				return numbers.get(t1) + numbers.get(t2) == 2;
			}

			@Override
			public void onEnter1(Agent t1) {
				// Post-increment gives the first entity number 0.
				numbers.put(t1, entered1++);
			}

			@Override
			public void onEnter2(Agent t2) {
				numbers.put(t2, entered2++);
			}

			@Override
			public void onMatch(Agent t1, Agent t2) {
				matches++;
			}
		};
		Sink<Agent> sink1 = sink(getEngine(), agent -> {
			out1Numbers.add(numbers.get(agent));
			out1Times.add(time());
		});
		Sink<Agent> sink2 = sink(getEngine(), agent -> out2Times.add(time()));

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(first, 3);
			setUpTimedSource(second, 3);
			setDefaults(match, sink1, sink2);
			createAll(first, second, match, sink1, sink2);
			first.out.connect(match.in1);
			second.out.connect(match.in2);
			match.out1.connect(sink1.in);
			match.out2.connect(sink2.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(first, second, match, sink1, sink2);
		}
	}

	@Test
	void eachArrivalOnTheSecondSideTakesTheFirstSideEntityItMatches() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(3, root.matches);
		assertEquals(List.of(2, 1, 0), root.out1Numbers);
		assertEquals(List.of(4.0, 8.0, 12.0), root.out1Times);
		assertEquals(List.of(4.0, 8.0, 12.0), root.out2Times);
	}
}
