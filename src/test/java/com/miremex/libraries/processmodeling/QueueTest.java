package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source of 3 (at 1, 2, 3 s), Queue, a 3 s Delay for one, Sink; the queue's timeout and
 * preemption exits go to Sinks of their own: the first agent is in the delay from 1 to 4 s, the
 * second waits at the head of the queue from 2 s and the third behind it from 3 s.
 */
class QueueTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();
		final List<Double> timeoutTimes = new ArrayList<>();
		final List<Double> preemptedTimes = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		Queue<Agent> queue;
		Delay<Agent> delay = fixedDelay(getEngine(), 3);
		Sink<Agent> sink = sink(getEngine(), agent -> exitTimes.add(time()));
		Sink<Agent> timeoutSink = sink(getEngine(), agent -> timeoutTimes.add(time()));
		Sink<Agent> preemptedSink = sink(getEngine(), agent -> preemptedTimes.add(time()));

		private final Consumer<Queue<Agent>> setUp;
		private final Consumer<Model> onStart;

		/** setUp sets the queue's parameters, onStart runs at the start of the model */
		Model(Engine engine, double timeout, Consumer<Queue<Agent>> setUp, Consumer<Model> onStart) {
			super(engine);
			this.setUp = setUp;
			this.onStart = onStart;
			queue = new Queue<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double timeout(Agent agent) {
					return timeout;
				}
			};
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 3);
			setDefaults(queue, delay, sink, timeoutSink, preemptedSink);
			queue.capacity = 10;
			setUp.accept(queue);
			delay.capacity = 1;
			createAll(source, queue, delay, sink, timeoutSink, preemptedSink);
			source.out.connect(queue.in);
			queue.out.connect(delay.in);
			if (queue.enableTimeout)
				queue.outTimeout.connect(timeoutSink.in);
			if (queue.enablePreemption)
				queue.outPreempted.connect(preemptedSink.in);
			delay.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, queue, delay, sink, timeoutSink, preemptedSink);
			onStart.accept(this);
		}
	}

	private static Model run(double timeout, Consumer<Queue<Agent>> setUp, Consumer<Model> onStart) throws Exception {
		return FlowModel.run(e -> new Model(e, timeout, setUp, onStart));
	}

	@Test
	void theNextAgentIsOfferedWhenTheHeadLeavesByTimeout() throws Exception {
		Model root = run(1.5, q -> q.enableTimeout = true, m -> {});

		// the second leaves by timeout at 3.5 s; the third, due to time out at 4.5 s, enters the
		// delay when it frees at 4 s
		assertEquals(List.of(3.5), root.timeoutTimes);
		assertEquals(List.of(4.0, 7.0), root.exitTimes);
	}

	@Test
	void theNextAgentIsOfferedWhenTheHeadIsSuspended() throws Exception {
		Model root = run(0, q -> {}, m -> m.at(3.5, () -> m.queue.suspend(m.queue.get(0))));

		assertEquals(List.of(4.0, 7.0), root.exitTimes);
		assertEquals(1, root.queue.size());
	}

	@Test
	void theNextAgentIsOfferedWhenTheHeadIsRemoved() throws Exception {
		Model root = run(0, q -> {}, m -> m.at(3.5, () -> m.queue.remove(m.queue.get(0))));

		assertEquals(List.of(4.0, 7.0), root.exitTimes);
		assertEquals(0, root.queue.size());
	}

	@Test
	void aRemovedSuspendedAgentNoLongerCountsAsSuspended() throws Exception {
		Model root = run(0, q -> {}, m -> m.at(2.5, () -> {
			Agent second = m.queue.get(0);
			m.queue.suspend(second);
			m.at(2.75, () -> m.queue.remove(second));
		}));

		// the third, arriving at 3 s, is offered and enters the delay when it frees at 4 s
		assertEquals(List.of(4.0, 7.0), root.exitTimes);
	}

	@Test
	void aLifoQueueWithPreemptionTakesTheNewcomerInPlaceOfThePreemptedAgent() throws Exception {
		Model root = run(0, q -> {
			q.queuing = Queue.QUEUING_LIFO;
			q.capacity = 1;
			q.enablePreemption = true;
		}, m -> {});

		// the full queue sends the second out at 3 s, when the third arrives and takes its place
		assertEquals(List.of(3.0), root.preemptedTimes);
		assertEquals(List.of(4.0, 7.0), root.exitTimes);
	}
}
