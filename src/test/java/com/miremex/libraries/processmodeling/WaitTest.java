/*
 * Two models built around a Wait block. In the first, three arrivals enter a Wait with a 5 s
 * timeout, and an action scheduled at start frees the first waiting entity at 3.5 s. Sinks record
 * when entities leave by out and by outTimeout. In the second, a Wait of capacity one, ordered by
 * comparison, lets a later arrival push the earlier one out through outPreempted. There the source
 * records each new entity so that the comparison can rank entities by creation order.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, Wait with a 5 s timeout, Sinks at out and outTimeout: the entity freed at 3.5 s leaves
 * through out then, the others through outTimeout 5 s after they entered.
 */
class WaitTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> freedTimes = new ArrayList<>();
		final List<Double> timedOutTimes = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		Wait<Agent> wait = new Wait<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double timeout(Agent entity) {
				// The same timeout for every entity, counted from when it entered.
				return 5;
			}
		};
		Sink<Agent> freed = sink(getEngine(), agent -> freedTimes.add(time()));
		Sink<Agent> timedOut = sink(getEngine(), agent -> timedOutTimes.add(time()));

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 3);
			setDefaults(wait, freed, timedOut);
			// Enabled after the defaults are applied so the timeout takes effect.
			wait.enableTimeout = true;
			createAll(source, wait, freed, timedOut);
			source.out.connect(wait.in);
			wait.out.connect(freed.in);
			wait.outTimeout.connect(timedOut.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, wait, freed, timedOut);
			// At 3.5 s the entities from 1, 2 and 3 s are all waiting. The expected times show
			// that index 0 is the one that arrived at 1 s, which would otherwise have timed out at
			// 6 s.
			at(3.5, () -> wait.free(wait.get(0)));
		}
	}

	@Test
	void aFreedEntityLeavesAtOnceTheOthersAtTheirTimeout() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(3.5), root.freedTimes);
		// 2 + 5 = 7 and 3 + 5 = 8 for the two entities that were not freed.
		assertEquals(List.of(7.0, 8.0), root.timedOutTimes);
		// Every entity has left, by one port or the other.
		assertEquals(0, root.wait.size());
	}

	/**
	 * Source (at 1 s and 2 s), Wait of capacity 1 with preemption by comparison (the later arrival
	 * ranks higher), Sinks at out and outPreempted.
	 */
	static class PreemptionModel extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Agent> arrivals = new ArrayList<>();
		final List<Agent> preempted = new ArrayList<>();
		final List<Double> preemptedTimes = new ArrayList<>();

		Source<Agent> source = new Source<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double interarrivalTime() {
				return 1;
			}

			@Override
			public Agent newEntity() {
				Agent agent = super.newEntity();
				// Recorded when the entity is created, before it reaches the Wait, so indexOf is
				// valid when the comparison runs.
				arrivals.add(agent);
				return agent;
			}
		};
		Wait<Agent> wait = new Wait<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean comparisonForPreemption(Agent entity1, Agent entity2) {
				// the later arrival has the higher priority
				return arrivals.indexOf(entity1) > arrivals.indexOf(entity2);
			}
		};
		Sink<Agent> freed = sink(getEngine(), agent -> {});
		Sink<Agent> evicted = sink(getEngine(), agent -> {
			preempted.add(agent);
			preemptedTimes.add(time());
		});

		PreemptionModel(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 2);
			setDefaults(wait, freed, evicted);
			// Capacity one makes the second arrival find the block full.
			wait.capacity = 1;
			wait.enablePreemption = true;
			// Comparison ordering is what brings comparisonForPreemption into play.
			wait.queuing = Queue.QUEUING_COMPARISON;
			createAll(source, wait, freed, evicted);
			source.out.connect(wait.in);
			wait.out.connect(freed.in);
			wait.outPreempted.connect(evicted.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, wait, freed, evicted);
		}
	}

	@Test
	void theArrivalAtAFullBlockPreemptsTheEntityItRanksAbove() throws Exception {
		PreemptionModel root = FlowModel.run(PreemptionModel::new);

		// The first arrival is pushed out at 2 s, the moment the second arrives.
		assertEquals(List.of(root.arrivals.get(0)), root.preempted);
		assertEquals(List.of(2.0), root.preemptedTimes);
		assertEquals(1, root.wait.size());
		// The preempting entity stays in the block, and it is the only one there.
		assertEquals(root.arrivals.get(1), root.wait.get(0));
	}
}
