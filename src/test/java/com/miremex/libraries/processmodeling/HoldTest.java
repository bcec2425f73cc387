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

	/**
	 * Source of 2, Queue, Hold by a condition that holds from 3 s to 4 s and again from 12 s to
	 * 13 s, a 5 s Delay for one, Sink: the second waits at the hold for the delay from 2 s, is held
	 * and released, and leaves the delay at 11 s; the later recalculations find no entity there.
	 */
	static class ConditionalModel extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();
		final List<Double> recalculationTimes = new ArrayList<>();
		boolean holding;

		Source<Agent> source = timedSource(getEngine(), 1);
		Queue<Agent> queue = new Queue<Agent>(getEngine(), this, null);
		Hold<Agent> hold = new Hold<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean condition(Agent agent) {
				return holding;
			}
		};
		Delay<Agent> delay = fixedDelay(getEngine(), 5);
		Sink<Agent> sink = sink(getEngine(), agent -> exitTimes.add(time()));

		ConditionalModel(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 2);
			setDefaults(queue, hold, delay, sink);
			queue.capacity = 10;
			hold.mode = Hold.CONDITIONAL;
			delay.capacity = 1;
			createAll(source, queue, hold, delay, sink);
			source.out.connect(queue.in);
			queue.out.connect(hold.in);
			hold.out.connect(delay.in);
			delay.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, queue, hold, delay, sink);
			at(3, () -> {
				setHolding(true);
				at(4, () -> {
					setHolding(false);
					at(12, () -> {
						setHolding(true);
						at(13, () -> setHolding(false));
					});
				});
			});
		}

		private void setHolding(boolean holding) {
			this.holding = holding;
			hold.recalculateConditions();
			recalculationTimes.add(time());
		}
	}

	@Test
	void anEntityHeldAndReleasedByTheConditionIsForgottenWhenItLeaves() throws Exception {
		ConditionalModel root = FlowModel.run(ConditionalModel::new);

		assertEquals(List.of(6.0, 11.0), root.exitTimes);
		assertEquals(List.of(3.0, 4.0, 12.0, 13.0), root.recalculationTimes);
	}

	@Test
	void theHoldClosesAfterTwoEntitiesAndLetsTwoMorePassWhenUnblocked() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(1.0, 2.0, 10.0, 10.0), root.exitTimes);
		assertTrue(root.hold.isBlocked());
		assertEquals(1, root.queue.size());
	}
}
