package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/**
 * Pedestrians walk from a PedSource line through a PedGoTo to the far line of a ground and leave
 * by a PedSink, built as generated model code builds the blocks. Both gates stay in force: the
 * engine runs behind its gate (BehindTheGate), and the settings block is not started (its startup
 * and each step run the library's edition check, Exec); the test calls what the settings run after
 * that check: their loadSettings at startup and their algorithm step on each step event.
 */
class PedWalkTest {

	/**
	 * A root with a presentation group, a ground whose markup (target lines, walls) the subclass makes, a settings
	 * block and the settings' step taken after its edition check; the subclass makes, connects and
	 * starts its blocks.
	 */
	abstract static class Walkway extends Agent {
		private static final long serialVersionUID = 1L;

		final ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);
		final EventTimeout stepEvent = new EventTimeout(this);
		final PedSettings settings;
		Ground ground;
		TargetLine startLine;
		PedSource<Agent> source;
		PedSink<Agent> sink;
		TargetLine endLine;
		PedGoTo<Agent> goTo;
		/** When and where (x) the sink of walkToEndLine took a pedestrian */
		double arrivedAt = -1, arrivedX;

		Walkway(Engine engine) {
			super(engine, null, null);
			settings = new PedSettings(engine, this, null);
		}

		abstract GroundMarkup[] markups();

		/** Runs the model made by newModel behind the gate until the stop time (seconds) and returns its root */
		static <M extends Walkway> M run(Function<Engine, M> newModel, double stopTime) throws Exception {
			Engine engine = new Engine();
			engine.setTimeUnit(TimeUnits.SECOND);
			engine.setStopTime(stopTime);
			M root = newModel.apply(engine);
			BehindTheGate.run(engine, root);
			return root;
		}

		abstract void createBlocks();

		abstract void startBlocks();

		@Override
		public Object getPersistentShape(int shape) {
			return shape == 0 ? presentation : super.getPersistentShape(shape);
		}

		/**
		 * The source as generated model code makes it: pedestrians on the ground's startLine, 1 s apart;
		 * a speed given as NaN keeps the block's own
		 */
		PedSource<Agent> walkingSource(Engine engine, double comfortableSpeed, double initialSpeed) {
			return new PedSource<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public Ground ground(Agent self) {
					return ground;
				}

				@Override
				public TargetLine locationLine(Agent self) {
					return startLine;
				}

				@Override
				public double interarrivalTime() {
					return 1;
				}

				@Override
				public double comfortableSpeed(Agent self) {
					return Double.isNaN(comfortableSpeed) ? super.comfortableSpeed(self) : comfortableSpeed;
				}

				@Override
				public double initialSpeed(Agent self) {
					return Double.isNaN(initialSpeed) ? super.initialSpeed(self) : initialSpeed;
				}
			};
		}

		/** The go-to to endLine and a sink noting when and where (x) a pedestrian arrived */
		void walkToEndLine(Engine engine) {
			goTo = new PedGoTo<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public TargetLine locationLine(Agent ped) {
					return endLine;
				}
			};
			sink = new PedSink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent ped) {
					arrivedAt = time();
					arrivedX = ped.getX();
				}
			};
		}

		/** The source's parameters: on its line, by interarrival time, maxArrivals in all */
		void setUpSource(int maxArrivals) {
			source.setParametersToDefaultValues();
			source.locationType = PedSource.LOCATION_LINE;
			source.arrivalType = PedSource.INTERARRIVAL_TIME;
			source.limitArrivals = true;
			source.maxArrivals = maxArrivals;
		}

		/** Creates the source, the given block and the sink, and connects them one after the other */
		void createInLine(Agent block, FlowchartMappedPort in, FlowchartMappedPort out) {
			source.create();
			block.create();
			sink.create();
			source.out.connect(in);
			out.connect(sink.in);
		}

		/** Starts the source, the given block and the sink */
		void startInLine(Agent block) {
			source.start();
			block.start();
			sink.start();
		}

		/** A line from (x, 0) to (x, 40) pixels */
		TargetLine line(double x) {
			return new TargetLine(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, x, 0, new double[] { 0, 0 }, new double[] { 0, 40 }, Color.BLUE);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			ground = new Ground(this, "ground", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, markups());
			settings.setParametersToDefaultValues();
			settings.create();
			createBlocks();
		}

		@Override
		public void doStart() {
			super.doStart();
			// the settings block's own doStart would schedule its step event, whose action is
			// refused by the edition check; its parts are started instead, then its settings loaded
			settings.shapeManager_xjal.start();
			settings.groupManager_xjal.start();
			settings.algorithmSFMProcess_xjal.start();
			settings.loadSettings();
			startBlocks();
			stepEvent.start();
		}

		@Override
		public EventTimeout.Mode getModeOf(EventTimeout e) {
			return e == stepEvent ? EventTimeout.Mode.EVENT_TIMEOUT_MODE_CYCLIC : super.getModeOf(e);
		}

		@Override
		public double getFirstOccurrenceTime(EventTimeout e) {
			return e == stepEvent ? 0 : super.getFirstOccurrenceTime(e);
		}

		@Override
		public double evaluateTimeoutOf(EventTimeout e) {
			return e == stepEvent ? settings.timeStep(TimeUnits.SECOND) : super.evaluateTimeoutOf(e);
		}

		@Override
		public void executeActionOf(EventTimeout e) {
			if (e == stepEvent) {
				try {
					Method step = PedSettings.class.getDeclaredMethod("stepAlgorithm");
					step.setAccessible(true);
					step.invoke(settings);
				} catch (ReflectiveOperationException x) {
					throw new IllegalStateException(x);
				}
				return;
			}
			super.executeActionOf(e);
		}
	}

	/** Source, go-to and sink as in generated model code: three peds, 1 s apart, walking at 1 m/s */
	static class Model extends Walkway {
		private static final long serialVersionUID = 1L;

		final List<Double> arrivals = new ArrayList<>();
		final List<Double> arrivalX = new ArrayList<>();

		Model(Engine engine) {
			super(engine);
			source = walkingSource(engine, 1, 1);
			goTo = new PedGoTo<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public TargetLine locationLine(Agent self) {
					return endLine;
				}
			};
			sink = new PedSink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent ped) {
					arrivals.add(time());
					arrivalX.add(ped.getX());
				}
			};
		}

		@Override
		GroundMarkup[] markups() {
			// 200 pixels apart: 20 m at the default scale of 10 pixels per metre
			startLine = line(0);
			endLine = line(200);
			return new GroundMarkup[] { startLine, endLine };
		}

		@Override
		void createBlocks() {
			setUpSource(3);
			goTo.setParametersToDefaultValues();
			goTo.locationType = PedConstants.LocationType.LINE;
			sink.setParametersToDefaultValues();
			createInLine(goTo, goTo.in, goTo.out);
		}

		@Override
		void startBlocks() {
			startInLine(goTo);
		}
	}

	/** The walk of {@link Model}, its go-to switched to follow-route mode at 5 s, while all three walk */
	static class ModeSwitch extends Model {
		private static final long serialVersionUID = 1L;

		ModeSwitch(Engine engine) {
			super(engine);
		}

		@Override
		public void executeActionOf(EventTimeout e) {
			super.executeActionOf(e);
			if (e == stepEvent && time() >= 5) {
				goTo.set_mode(PedGoTo.MODE_FOLLOW_ROUTE);
			}
		}
	}

	@Test
	void pedestriansSentInReachTargetModeStillLeaveAfterTheModeChanges() throws Exception {
		ModeSwitch root = Walkway.run(ModeSwitch::new, 120);

		assertEquals(3, root.sink.countPeds());
	}

	@Test
	void pedestriansWalkFromTheSourceLineToTheFarLineAndLeave() throws Exception {
		Model root = Walkway.run(Model::new, 120);

		assertEquals(3, root.sink.countPeds());
		assertEquals(3, root.arrivals.size());
		// appearing at 1, 2, 3 s, each walks 20 m at 1 m/s: 20 s, to within a step of 0.3 s
		for (int i = 0; i < 3; i++) {
			assertEquals(20, root.arrivals.get(i) - (i + 1), 0.6);
			// reached when its next step (0.3 m) would cross the line: within 3 pixels before it
			assertEquals(200, root.arrivalX.get(i), 3);
		}
		assertTrue(root.settings.getPeds().isEmpty());
	}
}
