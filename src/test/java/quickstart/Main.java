/*
 * Models a root agent with two timed mechanisms, which the engine drives through override hooks
 * that match objects by identity. A cyclic timeout event increments ticks, and a two-state
 * statechart alternates between green and red through timeout transitions, incrementing switches.
 * doCreate resets both counters, doStart starts the event and the chart, and onDestroy releases
 * them before the base class does. Each hook handles its own objects and passes any other to the
 * superclass, so a new element needs a branch in every hook that concerns it.
 */
package quickstart;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Statechart;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionTimeout;

import static com.miremex.engine.Utilities.*;

/**
 * The smallest model, written the way the code generator writes an agent type: the root agent
 * Main has a cyclic event {@code tick} (every time unit from time 1) that counts its occurrences,
 * and a statechart {@code light} that stays 3 time units in {@code green} and 2 in {@code red},
 * counting its switches.
 */
public class Main extends Agent {
	// Plain variables

	public int ticks;
	public int switches;

	// Events

	@MireMexInternalCodegenAPI
	public EventTimeout tick = new EventTimeout(this);

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(EventTimeout _e) {
		if (_e == tick) return "tick";
		return super.getNameOf(_e);
	}

	@MireMexInternalCodegenAPI
	@Override
	public EventTimeout.Mode getModeOf(EventTimeout _e) {
		if (_e == tick) return EventTimeout.Mode.EVENT_TIMEOUT_MODE_CYCLIC;
		return super.getModeOf(_e);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime(EventTimeout _e) {
		// With the first occurrence at 1 and a period of 1 from evaluateTimeoutOf, ticks reaches 5
		// at time 5.
		if (_e == tick) return 1;
		return super.getFirstOccurrenceTime(_e);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(EventTimeout _e) {
		if (_e == tick) return 1;
		return super.evaluateTimeoutOf(_e);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(EventTimeout self) {
		if (self == tick) {
			ticks++;
			return;
		}
		super.executeActionOf(self);
	}

	// Statecharts

	@MireMexInternalCodegenAPI
	public Statechart light = new Statechart(this, (short) 1);

	@MireMexInternalCodegenAPI
	public static final short green = 0;
	@MireMexInternalCodegenAPI
	public static final short red = 1;

	@MireMexInternalCodegenAPI
	public TransitionTimeout toRed = new TransitionTimeout(this);
	@MireMexInternalCodegenAPI
	public TransitionTimeout toGreen = new TransitionTimeout(this);

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Statechart _s) {
		if (_s == light) return "light";
		return super.getNameOf(_s);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(Statechart _s) {
		if (_s == light) {
			// This is the chart's start action: entering green starts toRed, so the chart begins
			// in its first state without taking a transition.
			enterState(green, true);
			return;
		}
		super.executeActionOf(_s);
	}

	@Override
	public String getNameOfState(short _state) {
		switch (_state) {
			case green: return "green";
			case red: return "red";
			default: return super.getNameOfState(_state);
		}
	}

	@Override
	public boolean inState(short _state) {
		return light.isStateActive(_state) || super.inState(_state);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void enterState(short self, boolean _destination) {
		switch (self) {
			case green:
				// Entering a state starts only that state's outgoing timeout. Green lasts 3 and
				// red 2, so a chart entering green at time 0 switches at 3, 5, 8 and 10.
				light.setActiveState_xjal(green);
				toRed.start();
				return;
			case red:
				light.setActiveState_xjal(red);
				toGreen.start();
				return;
			default:
				super.enterState(self, _destination);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void exitState(short self, Transition _t, boolean _source, Statechart _chart) {
		switch (self) {
			case green:
				// When green is left by toRed, that transition has just fired and stays as it is.
				// Leaving by any other transition cancels the pending timeout so that it cannot
				// fire in the wrong state.
				if (_t != toRed) toRed.cancel();
				return;
			case red:
				if (_t != toGreen) toGreen.cancel();
				return;
			default:
				super.exitState(self, _t, _source, _chart);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(TransitionTimeout _t) {
		if (_t == toRed) return "toRed";
		if (_t == toGreen) return "toGreen";
		return super.getNameOf(_t);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(TransitionTimeout _t) {
		if (_t == toRed) return 3;
		if (_t == toGreen) return 2;
		return super.evaluateTimeoutOf(_t);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(TransitionTimeout self) {
		if (self == toRed) {
			// The steps run exit, count, then enter, so toGreen is started only after green's exit
			// handling, and each completed transition adds one switch.
			exitState(green, self, true, light);
			switches++;
			enterState(red, true);
			return;
		}
		if (self == toGreen) {
			exitState(red, self, true, light);
			switches++;
			enterState(green, true);
			return;
		}
		super.executeActionOf(self);
	}

	@MireMexInternalCodegenAPI
	@Override
	public Statechart getStatechartOf(TransitionTimeout _t) {
		if (_t == toRed || _t == toGreen) return light;
		return super.getStatechartOf(_t);
	}

	// Constructors

	public Main(Engine engine, Agent owner, AgentList<? extends Main> ownerPopulation) {
		// The raw cast lets a population of any Main subtype pass to the Agent constructor.
		super(engine, owner, (AgentList) ownerPopulation);
	}

	public Main() {
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		// The counters are reset before the initial conditions are applied, so each creation
		// starts them from zero.
		setupPlainVariables_Main_xjal();
		setupInitialConditions_xjal(Main.class);
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_Main_xjal() {
		ticks = 0;
		switches = 0;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
		tick.start();
		light.start();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// The model's own timers are released before the base teardown runs.
		tick.onDestroy();
		light.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
