/*
 * Source agents go into an Exit whose onExit records each one and passes it to an Enter's take,
 * since no port joins the two halves. The Enter sends it on through a 2 s Delay to a Sink. The
 * three arrivals at 1, 2 and 3 s therefore reach the sink at 3, 4 and 5 s, as the same agents in
 * the same order, with three counted at both the Exit and the Enter.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Two flowcharts joined as model code joins them: Source into an Exit whose onExit hands each
 * entity to an Enter (take), which leads through a 2 s Delay to a Sink; the same entities arrive.
 */
class EnterExitTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Agent> exited = new ArrayList<>();
		final List<Agent> arrived = new ArrayList<>();
		final List<Double> arrivalTimes = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		Exit<Agent> exit = new Exit<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onExit(Agent agent) {
				exited.add(agent);
				// The enter field is declared below, but it is read only when an agent exits,
				// after the model is built.
				enter.take(agent);
			}
		};
		Enter<Agent> enter = new Enter<Agent>(getEngine(), this, null);
		Delay<Agent> delay = fixedDelay(getEngine(), 2);
		Sink<Agent> sink = sink(getEngine(), agent -> {
			arrived.add(agent);
			arrivalTimes.add(time());
		});

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 3);
			setDefaults(exit, enter, delay, sink);
			// With unbounded capacity the second agent enters at 2 s while the first is still
			// delayed until 3 s, so the delay never holds up the Enter.
			delay.maximumCapacity = true;
			createAll(source, exit, enter, delay, sink);
			source.out.connect(exit.in);
			enter.out.connect(delay.in);
			delay.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, exit, enter, delay, sink);
		}
	}

	@Test
	void entitiesLeavingByExitGoOnFromEnter() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(root.exited, root.arrived);
		assertEquals(List.of(3.0, 4.0, 5.0), root.arrivalTimes);
		assertEquals(3, root.exit.count());
		assertEquals(3, root.enter.count());
	}
}
