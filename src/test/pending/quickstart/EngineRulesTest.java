package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExperimentCustom;
import com.miremex.engine.Statechart;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionMessage;

/**
 * Rules of the engine core that models rest on, run through small agents written as the code
 * generator writes them (agent classes may not stand in the engine's package): the order of
 * simultaneous events, a suspended timeout keeping its rest, and a statechart taking a message.
 */
class EngineRulesTest {

	/** The agent of each test: its actions append to {@code log}. */
	static class Recorder extends Agent {
		private static final long serialVersionUID = 1L;

		final List<String> log = new ArrayList<>();

		Recorder(Engine engine) {
			super(engine, null, null);
		}

		/** A dynamic event at an absolute time that logs its name and time. */
		class Mark extends DynamicEvent {
			private static final long serialVersionUID = 1L;
			final Runnable action;
			final String name;

			Mark(double t, String name, Runnable action) {
				super(Recorder.this, t, true);
				this.name = name;
				this.action = action;
			}

			@Override
			public void execute() {
				super.execute();
				log.add(name + "@" + time());
				if (action != null)
					action.run();
			}
		}
	}

	private static Engine newEngine() {
		return new ExperimentCustom(null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void run() {
			}
		}.createEngine();
	}

	private static void run(Engine engine, Agent root, double stopTime) {
		engine.setStopTime(stopTime);
		engine.start(root);
		engine.runFast();
	}

	@Test
	void simultaneousEventsFollowTheSelectionMode() {
		for (Engine.EventSelectionMode mode : new Engine.EventSelectionMode[] { Engine.EVENT_SELECTION_LIFO, Engine.EVENT_SELECTION_FIFO }) {
			Engine engine = newEngine();
			engine.setSimultaneousEventsSelectionMode(mode);
			Recorder r = new Recorder(engine) {
				private static final long serialVersionUID = 1L;

				@Override
				public void doStart() {
					super.doStart();
					new Mark(2, "c", null);
					new Mark(1, "a", null);
					new Mark(1, "b", null);
				}
			};
			run(engine, r, 10);
			assertEquals(mode == Engine.EVENT_SELECTION_LIFO ? List.of("b@1.0", "a@1.0", "c@2.0") : List.of("a@1.0", "b@1.0", "c@2.0"), r.log);
		}
	}

	@Test
	void suspendedTimeoutResumesWithItsRest() {
		Engine engine = newEngine();
		Recorder r = new Recorder(engine) {
			private static final long serialVersionUID = 1L;

			final EventTimeout alarm = new EventTimeout(this);

			@Override
			public String getNameOf(EventTimeout e) {
				return e == alarm ? "alarm" : super.getNameOf(e);
			}

			@Override
			public void executeActionOf(EventTimeout e) {
				if (e == alarm) {
					log.add("alarm@" + time());
					return;
				}
				super.executeActionOf(e);
			}

			@Override
			public void doStart() {
				super.doStart();
				// user mode: not scheduled on start, 5 after restart; suspended at 2, resumed at 4
				alarm.restart(5);
				new Mark(2, "suspend", alarm::suspend);
				new Mark(4, "resume", alarm::resume);
			}
		};
		run(engine, r, 10);
		assertEquals(List.of("suspend@2.0", "resume@4.0", "alarm@7.0"), r.log);
	}

	@Test
	void statechartTakesTheMessageItsTransitionAccepts() {
		Engine engine = newEngine();
		final short waiting = 0, done = 1;
		class Door extends Recorder {
			private static final long serialVersionUID = 1L;

			Door(Engine engine) {
				super(engine);
			}

			final Statechart chart = new Statechart(this, (short) 1);
			final TransitionMessage go = new TransitionMessage(this);

			@Override
			public void executeActionOf(Statechart c) {
				if (c == chart) {
					enterState(waiting, true);
					return;
				}
				super.executeActionOf(c);
			}

			@Override
			public void enterState(short s, boolean destination) {
				chart.setActiveState_xjal(s);
				if (s == waiting)
					go.start();
			}

			@Override
			public void exitState(short s, Transition t, boolean source, Statechart c) {
				if (s == waiting && t != go)
					go.cancel();
			}

			@Override
			public Statechart getStatechartOf(TransitionMessage t) {
				return chart;
			}

			@Override
			public boolean testMessageOf(TransitionMessage t, Object message) {
				return "go".equals(message);
			}

			@Override
			public void executeActionOf(TransitionMessage t, Object message) {
				exitState(waiting, t, true, chart);
				log.add("taken " + message + "@" + time());
				enterState(done, true);
			}

			@Override
			public void doStart() {
				super.doStart();
				chart.start();
				new Mark(1, "stop", () -> chart.fireEvent("stop"));
				new Mark(2, "go", () -> chart.fireEvent("go"));
			}
		}
		Door r = new Door(engine);
		run(engine, r, 10);
		assertEquals(List.of("stop@1.0", "go@2.0", "taken go@2.0"), r.log);
		assertEquals(done, r.chart.getActiveSimpleState());
	}
}
