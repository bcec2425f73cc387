/*
 * Runs a root agent that, at startup, creates three dynamic events on an engine counting seconds:
 * one with an interval in minutes and two in seconds. It records the engine time at which each
 * event executes. The stop time of 1000 lies past every interval, so the list holds each
 * uncancelled event once, in order of time.
 */
package quickstart;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Dynamic events created at startup occur once each, after their interval converted from their own
 * time units to the engine's, and not at all once cancelled.
 */
class DynamicEventTest {

	static class Root extends Agent {
		private static final long serialVersionUID = 1L;
		final List<Double> occurred = new ArrayList<>();

		Root(Engine engine) {
			super(engine, null, null);
		}

		DynamicEvent record(double dt, TimeUnits units) {
			return new DynamicEvent(this, dt, units) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					occurred.add(time());
				}
			};
		}

		@Override
		public void onStartup() {
			record(2, TimeUnits.MINUTE);
			record(30, TimeUnits.SECOND);
			// This event is cancelled right after it is created, so 10.0 is never recorded. The
			// 2-minute event appears as 120.0, after the 30-second one.
			record(10, TimeUnits.SECOND).cancel();
		}
	}

	@Test
	void occurOnceAfterTheirIntervalInTheirUnits() throws Exception {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		engine.setStopTime(1000);
		Root root = new Root(engine);
		BehindTheGate.run(engine, root);

		assertEquals(List.of(30.0, 120.0), root.occurred);
	}
}
