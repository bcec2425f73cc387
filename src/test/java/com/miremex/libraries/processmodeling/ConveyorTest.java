package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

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

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 3);
			setDefaults(conveyor, delay, sink);
			conveyor.length = 10;
			conveyor.speed = 2;
			conveyor.changeLengthOfEntity = true;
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
		}
	}

	@Test
	void piecesAccumulateAtTheEndOfTheBelt() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(1.5, 2.5, 3.5), root.fullEnterTimes);
		assertEquals(List.of(6.0, 7.0, 11.5), root.atExitTimes);
		assertEquals(List.of(11.0, 16.0, 21.0), root.exitTimes);
	}
}
