package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Two Sources into a Combine (new entity), Sink; the faster source waits in a Queue, and may pass
 * an open Hold on its way: a pair combines when its later member arrives, and the Combine holds
 * one pair at a time, so the pairs are (1, 3) and (2, 6).
 */
class CombineTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> combinedTimes = new ArrayList<>();
		final List<double[]> pairs = new ArrayList<>();
		final List<Agent> combined = new ArrayList<>();
		final List<Agent> inputs = new ArrayList<>();
		final List<Agent> firstInputs = new ArrayList<>();

		Source<Agent> first;
		Source<Agent> second;
		Queue<Agent> queue;
		Hold<Agent> hold;
		Combine<Agent, Agent, Agent> combine;
		Sink<Agent> sink;

		/** The first agent of input 1 is suspended from 2 s to 4 s, if set */
		boolean suspendFirst;

		Model(Engine engine, boolean throughHold) {
			super(engine);
			hold = throughHold ? new Hold<Agent>(engine, this, null) : null;
			first = timedSource(engine, 1);
			second = timedSource(engine, 3);
			queue = new Queue<Agent>(engine, this, null);
			combine = new Combine<Agent, Agent, Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter1(Agent a1) {
					firstInputs.add(a1);
				}

				@Override
				public void onExit(Agent c, Agent a1, Agent a2) {
					inputs.add(a1);
					inputs.add(a2);
				}
			};
			sink = sink(engine, agent -> {
				combined.add(agent);
				combinedTimes.add(time());
			});
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(first, 2);
			setUpTimedSource(second, 2);
			queue.setParametersToDefaultValues();
			queue.capacity = 10;
			setDefaults(combine, sink);
			createAll(first, second, queue, combine, sink);
			first.out.connect(queue.in);
			if (hold == null) {
				queue.out.connect(combine.in1);
			} else {
				setDefaults(hold);
				createAll(hold);
				queue.out.connect(hold.in);
				hold.out.connect(combine.in1);
			}
			second.out.connect(combine.in2);
			combine.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(first, second, queue, combine, sink);
			if (hold != null)
				startAll(hold);
			if (suspendFirst)
				at(2, () -> {
					Agent a = firstInputs.get(0);
					combine.suspend(a);
					at(4, () -> combine.resume(a));
				});
		}
	}

	@Test
	void aPairCombinesWhenItsLaterMemberArrives() throws Exception {
		Model root = FlowModel.run(e -> new Model(e, false));

		assertEquals(List.of(3.0, 6.0), root.combinedTimes);
		assertEquals(4, root.inputs.size());
		for (Agent c : root.combined) {
			assertNotSame(root.inputs.get(0), c);
			assertNotSame(root.inputs.get(1), c);
		}
	}

	@Test
	void theNextWaitingAgentPassesTheHoldWhenAPairLeaves() throws Exception {
		Model root = FlowModel.run(e -> new Model(e, true));

		// the second agent of input 1 has waited at the hold since 2 s and is taken in at 3 s
		assertEquals(List.of(3.0, 6.0), root.combinedTimes);
		assertEquals(0, root.queue.size());
	}

	@Test
	void aPairCompletedWhileAMemberIsSuspendedLeavesWhenItIsResumed() throws Exception {
		Model root = FlowModel.run(e -> {
			Model m = new Model(e, false);
			m.suspendFirst = true;
			return m;
		});

		assertEquals(List.of(4.0, 6.0), root.combinedTimes);
	}
}
