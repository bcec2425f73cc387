package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;

/**
 * Source, Split into copies, two Sinks: each original leaves through out and its copies, as many as
 * numberOfCopies gives, through outCopy, all at the original's arrival time.
 */
class SplitTest {

	static class Model extends Agent {
		private static final long serialVersionUID = 1L;

		final List<Agent> originals = new ArrayList<>();
		final List<Agent> copies = new ArrayList<>();
		final List<Double> copyTimes = new ArrayList<>();
		final List<Integer> copyIndexes = new ArrayList<>();

		Source<Agent> source;
		Split<Agent, Agent> split;
		Sink<Agent> originalSink;
		Sink<Agent> copySink;

		Model(Engine engine) {
			super(engine, null, null);
			source = new Source<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double interarrivalTime() {
					return 1;
				}
			};
			split = new Split<Agent, Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public int numberOfCopies(Agent entity) {
					// the first original gets two copies, the second three
					return originals.size() + 2;
				}

				@Override
				public void onExitCopy(Agent copy, int copyIndex, Agent original) {
					copyIndexes.add(copyIndex);
				}
			};
			originalSink = new Sink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent agent) {
					originals.add(agent);
				}
			};
			copySink = new Sink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent agent) {
					copies.add(agent);
					copyTimes.add(time());
				}
			};
		}

		@Override
		public void doCreate() {
			super.doCreate();
			source.setParametersToDefaultValues();
			source.arrivalType = Source.ArrivalType.INTERARRIVAL_TIME;
			source.limitArrivals = true;
			source.maxArrivals = 2;
			split.setParametersToDefaultValues();
			originalSink.setParametersToDefaultValues();
			copySink.setParametersToDefaultValues();
			source.create();
			split.create();
			originalSink.create();
			copySink.create();
			source.out.connect(split.in);
			split.out.connect(originalSink.in);
			split.outCopy.connect(copySink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			source.start();
			split.start();
			originalSink.start();
			copySink.start();
		}
	}

	@Test
	void eachOriginalLeavesWithItsCopies() throws Exception {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		engine.setStopTime(100);
		Model root = new Model(engine);
		BehindTheGate.run(engine, root);

		assertEquals(2, root.originals.size());
		assertEquals(5, root.copies.size());
		assertEquals(List.of(1.0, 1.0, 2.0, 2.0, 2.0), root.copyTimes);
		assertEquals(List.of(0, 1, 0, 1, 2), root.copyIndexes);
		for (Agent copy : root.copies) {
			assertFalse(root.originals.contains(copy));
		}
	}
}
