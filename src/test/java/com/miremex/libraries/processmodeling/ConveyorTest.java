package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, a 10 m accumulating Conveyor at 2 m/s carrying 1 m work pieces, a 5 s Delay for one,
 * Sink: pieces entering at 1, 2, 3 s are fully on after 0.5 s and reach the end after 5 s; the
 * second waits there for the delay, the third stops one length behind it and moves up (0.5 s)
 * when the second leaves the belt.
 */
class ConveyorTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> fullEnterTimes = new ArrayList<>();
		final List<Double> atExitTimes = new ArrayList<>();
		final List<Double> exitTimes = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		Conveyor<Agent> conveyor = new Conveyor<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onFullEnter(Agent e) {
				fullEnterTimes.add(time());
			}

			@Override
			public void onAtExit(Agent e) {
				atExitTimes.add(time());
			}
		};
		Delay<Agent> delay = fixedDelay(getEngine(), 5);
		Sink<Agent> sink = sink(getEngine(), agent -> exitTimes.add(time()));

		/** The belt is stopped at stopAt and resumed at resumeAt, if stopAt is positive */
		final double stopAt, resumeAt;
		final boolean accumulating;
		/** Runs at the start of the model */
		Consumer<Model> onStart = m -> {};

		Model(Engine engine, boolean accumulating, double stopAt, double resumeAt) {
			super(engine);
			this.accumulating = accumulating;
			this.stopAt = stopAt;
			this.resumeAt = resumeAt;
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 3);
			setDefaults(conveyor, delay, sink);
			conveyor.length = 10;
			conveyor.speed = 2;
			conveyor.changeLengthOfEntity = true;
			conveyor.accumulating = accumulating;
			delay.capacity = 1;
			createAll(source, conveyor, delay, sink);
			source.out.connect(conveyor.in);
			conveyor.out.connect(delay.in);
			delay.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, conveyor, delay, sink);
			if (stopAt > 0)
				at(stopAt, () -> {
					conveyor.stop();
					at(resumeAt, conveyor::resume);
				});
			onStart.accept(this);
		}
	}

	@Test
	void piecesAccumulateAtTheEndOfTheBelt() throws Exception {
		Model root = FlowModel.run(e -> new Model(e, true, 0, 0));

		assertEquals(List.of(1.5, 2.5, 3.5), root.fullEnterTimes);
		assertEquals(List.of(6.0, 7.0, 11.5), root.atExitTimes);
		assertEquals(List.of(11.0, 16.0, 21.0), root.exitTimes);
	}

	@Test
	void aStoppedBeltHoldsItsPiecesUntilResumed() throws Exception {
		Model root = FlowModel.run(e -> new Model(e, true, 3.25, 8.25));

		// stopped for 5 s: the first two reach the end 5 s later, the third closes up behind the
		// second, which waits for the delay, and moves up when the second leaves the belt
		assertEquals(List.of(1.5, 2.5, 8.5), root.fullEnterTimes);
		assertEquals(List.of(11.0, 12.0, 16.5), root.atExitTimes);
		assertEquals(List.of(16.0, 21.0, 26.0), root.exitTimes);
	}

	@Test
	void aNonAccumulatingBeltStopsWhileItsFrontPieceWaits() throws Exception {
		Model root = FlowModel.run(e -> new Model(e, false, 0, 0));

		// the belt stands from 7 s, when the second piece waits at the end, until it leaves the
		// belt at 11 s: the third, then 2 m from the end, reaches it 1 s later
		assertEquals(List.of(6.0, 7.0, 12.0), root.atExitTimes);
		assertEquals(List.of(11.0, 16.0, 21.0), root.exitTimes);
	}

	@Test
	void theBeltMovesOnWhenASuspendedPieceIsRemoved() throws Exception {
		Model root = FlowModel.run(e -> {
			Model m = new Model(e, true, 0, 0);
			m.onStart = x -> x.at(3.25, () -> {
				Agent first = x.conveyor.get(0);
				x.conveyor.suspend(first);
				x.at(4.25, () -> x.conveyor.remove(first));
			});
			return m;
		});

		// the belt stands from 3.25 s to 4.25 s
		assertEquals(List.of(8.0, 9.0), root.atExitTimes);
		assertEquals(List.of(13.0, 18.0), root.exitTimes);
	}

	@Test
	void aSpeedUpdateForAnAgentNotOnTheBeltDoesNothing() throws Exception {
		Model root = FlowModel.run(e -> new Model(e, true, 0, 0));
		root.conveyor.agentSpeedDelegate = (agent, units) -> 1;

		assertDoesNotThrow(() -> root.conveyor.updateAgentSpeed_xjal(root));
	}
}
