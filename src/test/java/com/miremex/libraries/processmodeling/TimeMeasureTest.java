package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, TimeMeasureStart, a Queue, a Delay of 3 s for one at a time, TimeMeasureEnd, Sink:
 * the end block collects the time each entity spent since the start block.
 */
class TimeMeasureTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		Source<Agent> source = timedSource(getEngine(), 2);
		TimeMeasureStart<Agent> start = new TimeMeasureStart<Agent>(getEngine(), this, null);
		Queue<Agent> queue = new Queue<Agent>(getEngine(), this, null);
		Delay<Agent> delay = fixedDelay(getEngine(), 3);
		TimeMeasureEnd<Agent> end = new TimeMeasureEnd<Agent>(getEngine(), this, null);
		Sink<Agent> sink = sink(getEngine(), agent -> {
		});

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 3);
			setDefaults(start, queue, delay, end, sink);
			queue.capacity = 10;
			delay.capacity = 1;
			end.startObjects = new TimeMeasureStart[] { start };
			createAll(source, start, queue, delay, end, sink);
			source.out.connect(start.in);
			start.out.connect(queue.in);
			queue.out.connect(delay.in);
			delay.out.connect(end.in);
			end.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, start, queue, delay, end, sink);
		}
	}

	@Test
	void theEndCollectsTheTimesSinceTheStart() throws Exception {
		Model root = FlowModel.run(Model::new);

		// arrivals at 2, 4, 6 s leave at 5, 8, 11 s: 3, 4 and 5 s
		assertEquals(3, root.end.distribution.count());
		assertEquals(4, root.end.distribution.mean(), 1e-9);
		assertEquals(3, root.end.dataset.size());
		assertEquals(5, root.end.dataset.getYMax(), 1e-9);
	}
}
