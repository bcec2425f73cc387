/*
 * Feeds two timed arrivals into a Split and sends originals and copies to separate sinks. The
 * number of copies depends on how many originals have already reached their sink. onExitCopy logs
 * each copy's index, and the copy sink logs the copy and its time. The test expects two and then
 * three copies, indexes that restart at 0 for each original, copy times equal to their original's
 * arrival, and no copy among the originals.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, Split into copies, two Sinks: each original leaves through out and its copies, as many as
 * numberOfCopies gives, through outCopy, all at the original's arrival time.
 */
class SplitTest {

	static class Model extends FlowModel {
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
			super(engine);
			source = timedSource(engine, 1);
			split = new Split<Agent, Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public int numberOfCopies(Agent entity) {
					// the first original gets two copies, the second three
					return originals.size() + 2;
				}

				@Override
				public void onExitCopy(Agent copy, int copyIndex, Agent original) {
					// Logged in exit order, so each original's copies give a run that starts at 0.
					copyIndexes.add(copyIndex);
				}
			};
			// Records originals in the order they leave, which numberOfCopies then counts.
			originalSink = sink(engine, originals::add);
			copySink = sink(engine, agent -> {
				copies.add(agent);
				copyTimes.add(time());
			});
		}

		@Override
		public void doCreate() {
			super.doCreate();
			// Two arrivals, at 1 s and 2 s, as the copy times show.
			setUpTimedSource(source, 2);
			setDefaults(split, originalSink, copySink);
			createAll(source, split, originalSink, copySink);
			source.out.connect(split.in);
			split.out.connect(originalSink.in);
			split.outCopy.connect(copySink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, split, originalSink, copySink);
		}
	}

	@Test
	void eachOriginalLeavesWithItsCopies() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(2, root.originals.size());
		assertEquals(5, root.copies.size());
		// Copies leave at their original's arrival time; no time passes in the Split.
		assertEquals(List.of(1.0, 1.0, 2.0, 2.0, 2.0), root.copyTimes);
		assertEquals(List.of(0, 1, 0, 1, 2), root.copyIndexes);
		for (Agent copy : root.copies) {
			// No copy equals an original, so copies are new entities and not originals passed on
			// twice.
			assertFalse(root.originals.contains(copy));
		}
	}
}
