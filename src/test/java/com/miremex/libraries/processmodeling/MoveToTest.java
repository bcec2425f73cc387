/*
 * Builds a flowchart in a FlowModel root, runs it to the end with FlowModel.run and checks what
 * the Sink recorded. The blocks are made as fields, given parameters and wired in doCreate, and
 * started in doStart. The Sink's callback appends each entity's time and x to two lists, which the
 * test reads after the run.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source, MoveTo a point 100 pixels (10 m) away in a straight line at 2 m/s, Sink: each entity
 * leaves the MoveTo 5 s after it came, at the point.
 */
class MoveToTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> arrivalTimes = new ArrayList<>();
		final List<Double> arrivalX = new ArrayList<>();

		/**
		 * Arrivals come every 1 s, and the limit of two set in doCreate puts them at 1 and 2 s, so
		 * 10 m at 2 m/s gives exits at 6 and 7 s.
		 */
		Source<Agent> source = timedSource(getEngine(), 1);
		MoveTo<Agent> moveTo = new MoveTo<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double destinationX(Agent agent) {
				return 100;
			}

			@Override
			public boolean setSpeed(Agent agent) {
				return true;
			}

			@Override
			public double speed(Agent agent) {
				return 2;
			}
		};
		Sink<Agent> sink = sink(getEngine(), agent -> {
			arrivalTimes.add(time());
			arrivalX.add(agent.getX());
		});

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 2);
			setDefaults(moveTo, sink);
			// DEST_XYZ makes the block use the destinationX override above. straightMovement keeps
			// the entity on the direct line, so the path is the full 100 pixels.
			moveTo.destinationType = MoveTo.DEST_XYZ;
			moveTo.straightMovement = true;
			createAll(source, moveTo, sink);
			source.out.connect(moveTo.in);
			moveTo.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, moveTo, sink);
		}
	}

	@Test
	void entitiesReachThePointAtTheirSpeed() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(6.0, 7.0), root.arrivalTimes);
		assertEquals(List.of(100.0, 100.0), root.arrivalX);
	}
}
