package com.miremex.libraries.processmodeling;

import java.awt.Color;
import java.util.function.Consumer;
import java.util.function.Function;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/**
 * Root agent of a test flowchart, built as generated model code builds it: blocks made by their
 * owner with the (Engine, owner, population) constructor, parameters set, created, connected and
 * started; {@link #run} runs it behind the gate for 100 s.
 */
abstract class FlowModel extends Agent {
	private static final long serialVersionUID = 1L;

	/** The root's presentation, its persistent shape 0, where moving entities are shown */
	final ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);

	/** A user-mode event of the root running {@link #action} when {@link #at} has set it */
	final EventTimeout actionEvent = new EventTimeout(this);
	private Runnable action;

	FlowModel(Engine engine) {
		super(engine, null, null);
	}

	@Override
	public Object getPersistentShape(int shape) {
		return shape == 0 ? presentation : super.getPersistentShape(shape);
	}

	/** Runs the action at the given model time (call at start or later) */
	void at(double time, Runnable action) {
		this.action = action;
		actionEvent.restartTo(time);
	}

	@Override
	public EventTimeout.Mode getModeOf(EventTimeout e) {
		return e == actionEvent ? EventTimeout.Mode.EVENT_TIMEOUT_MODE_USER : super.getModeOf(e);
	}

	@Override
	public void executeActionOf(EventTimeout e) {
		if (e == actionEvent)
			action.run();
		else
			super.executeActionOf(e);
	}

	/** A node of a path network at (x, y) */
	PointNode node(double x, double y) {
		return new PointNode(this, ShapeDrawMode.SHAPE_DRAW_2D, false, x, y, 0);
	}

	/** A straight path of a network between two nodes */
	Path path(PointNode from, PointNode to) {
		return new Path(this, ShapeDrawMode.SHAPE_DRAW_2D, true, true, PathDrawingType.PATH_LINE, Color.black, 1, from, to,
				new MarkupSegmentLine(from.getX(), from.getY(), 0, to.getX(), to.getY(), 0));
	}

	/** A Delay of a fixed time */
	Delay<Agent> fixedDelay(Engine engine, double time) {
		return new Delay<Agent>(engine, this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double delayTime(Agent agent) {
				return time;
			}
		};
	}

	/** A Source with a fixed interarrival time */
	Source<Agent> timedSource(Engine engine, double interarrival) {
		return new Source<Agent>(engine, this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double interarrivalTime() {
				return interarrival;
			}
		};
	}

	/** A Sink handing each entering agent to onEnter */
	Sink<Agent> sink(Engine engine, Consumer<Agent> onEnter) {
		return new Sink<Agent>(engine, this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onEnter(Agent agent) {
				onEnter.accept(agent);
			}
		};
	}

	/** Default parameters, then arrivals by interarrival time, at most maxArrivals of them */
	static void setUpTimedSource(Source<Agent> source, int maxArrivals) {
		source.setParametersToDefaultValues();
		source.arrivalType = Source.ArrivalType.INTERARRIVAL_TIME;
		source.limitArrivals = true;
		source.maxArrivals = maxArrivals;
	}

	static void setDefaults(Agent... blocks) {
		for (Agent b : blocks) {
			b.setParametersToDefaultValues();
		}
	}

	static void createAll(Agent... blocks) {
		for (Agent b : blocks) {
			b.create();
		}
	}

	static void startAll(Agent... blocks) {
		for (Agent b : blocks) {
			b.start();
		}
	}

	/** Runs the model made by newModel for 100 s (time unit: second) and returns its root */
	static <M extends FlowModel> M run(Function<Engine, M> newModel) throws Exception {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		engine.setStopTime(100);
		M root = newModel.apply(engine);
		BehindTheGate.run(engine, root);
		return root;
	}
}
