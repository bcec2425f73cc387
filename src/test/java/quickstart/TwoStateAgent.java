package quickstart;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Statechart;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionCondition;
import com.miremex.engine.TransitionRate;

/**
 * What the code generator writes alike for the agents of the statechart tests: one timeout event,
 * a statechart of two states (0, entered first, and 1), each arming the transition that leaves it,
 * and the agent's change reevaluating the statechart; runUntil runs such an agent as the model's root.
 */
abstract class TwoStateAgent extends Agent {
	private static final long serialVersionUID = 1L;

	@MireMexInternalCodegenAPI
	public EventTimeout event = new EventTimeout(this);

	@MireMexInternalCodegenAPI
	public Statechart chart = new Statechart(this, (short) 1);

	/** A top-level agent of engine. */
	TwoStateAgent(Engine engine) {
		super(engine, null, null);
	}

	/** Runs the model of this top-level agent until stopTime. */
	void runUntil(double stopTime) throws Exception {
		getEngine().setStopTime(stopTime);
		BehindTheGate.run(getEngine(), this);
	}

	/** The transition armed in the state, or null when none leaves it. */
	abstract Transition leaving(short state);

	abstract EventTimeout.Mode eventMode();

	abstract double eventFirstTime();

	abstract void eventAction();

	/** Takes the transition t from state from to state to, running action between. */
	void take(Transition t, short from, short to, Runnable action) {
		exitState(from, t, true, chart);
		action.run();
		enterState(to, true);
	}

	@Override
	public EventTimeout.Mode getModeOf(EventTimeout _e) {
		if (_e == event) return eventMode();
		return super.getModeOf(_e);
	}

	@Override
	public double getFirstOccurrenceTime(EventTimeout _e) {
		if (_e == event) return eventFirstTime();
		return super.getFirstOccurrenceTime(_e);
	}

	@Override
	public void executeActionOf(EventTimeout self) {
		if (self == event) {
			eventAction();
			return;
		}
		super.executeActionOf(self);
	}

	@Override
	public void executeActionOf(Statechart _s) {
		if (_s == chart) {
			enterState((short) 0, true);
			return;
		}
		super.executeActionOf(_s);
	}

	@Override
	public void enterState(short self, boolean _destination) {
		if (self != 0 && self != 1) {
			super.enterState(self, _destination);
			return;
		}
		chart.setActiveState_xjal(self);
		Transition t = leaving(self);
		if (t instanceof TransitionCondition c) c.start();
		if (t instanceof TransitionRate r) r.start();
	}

	@Override
	public void exitState(short self, Transition _t, boolean _source, Statechart _chart) {
		if (self != 0 && self != 1) {
			super.exitState(self, _t, _source, _chart);
			return;
		}
		Transition t = leaving(self);
		if (t != null && _t != t) t.cancel();
	}

	@Override
	public Statechart getStatechartOf(TransitionCondition _t) {
		if (_t == leaving((short) 0) || _t == leaving((short) 1)) return chart;
		return super.getStatechartOf(_t);
	}

	@Override
	public Statechart getStatechartOf(TransitionRate _t) {
		if (_t == leaving((short) 0) || _t == leaving((short) 1)) return chart;
		return super.getStatechartOf(_t);
	}

	@Override
	public void onChange() {
		super.onChange();
		chart.onChange();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
		event.start();
		chart.start();
	}
}
