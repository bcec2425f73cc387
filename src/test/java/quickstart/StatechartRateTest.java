package quickstart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Statechart;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionRate;

/**
 * Rate transitions in the form the code generator writes them: a statechart switches between
 * {@code idle} and {@code busy}, each left by a rate transition with rate 2, so over 1000 time
 * units it switches about 2000 times (a Poisson count: standard deviation about 45); a rate that
 * changes is taken up when the agent changes.
 */
class StatechartRateTest {

	public static class Machine extends Agent {
		private static final long serialVersionUID = 1L;

		public int switches;
		public double rate = 2;
		public double speedUpAt = Double.POSITIVE_INFINITY;
		public double firstSwitchAt = -1;

		/** Raises the rate to 1000 once, at time speedUpAt. */
		@MireMexInternalCodegenAPI
		public EventTimeout speedUp = new EventTimeout(this);

		@Override
		public EventTimeout.Mode getModeOf(EventTimeout _e) {
			if (_e == speedUp) return EventTimeout.Mode.EVENT_TIMEOUT_MODE_ONCE;
			return super.getModeOf(_e);
		}

		@Override
		public double getFirstOccurrenceTime(EventTimeout _e) {
			if (_e == speedUp) return speedUpAt;
			return super.getFirstOccurrenceTime(_e);
		}

		@Override
		public void executeActionOf(EventTimeout self) {
			if (self == speedUp) {
				rate = 1000;
				return;
			}
			super.executeActionOf(self);
		}

		@MireMexInternalCodegenAPI
		public Statechart chart = new Statechart(this, (short) 1);

		public static final short idle = 0;
		public static final short busy = 1;

		@MireMexInternalCodegenAPI
		public TransitionRate toBusy = new TransitionRate(this);
		@MireMexInternalCodegenAPI
		public TransitionRate toIdle = new TransitionRate(this);

		@Override
		public void executeActionOf(Statechart _s) {
			if (_s == chart) {
				enterState(idle, true);
				return;
			}
			super.executeActionOf(_s);
		}

		@Override
		public void enterState(short self, boolean _destination) {
			switch (self) {
				case idle:
					chart.setActiveState_xjal(idle);
					toBusy.start();
					return;
				case busy:
					chart.setActiveState_xjal(busy);
					toIdle.start();
					return;
				default:
					super.enterState(self, _destination);
			}
		}

		@Override
		public void exitState(short self, Transition _t, boolean _source, Statechart _chart) {
			switch (self) {
				case idle:
					if (_t != toBusy) toBusy.cancel();
					return;
				case busy:
					if (_t != toIdle) toIdle.cancel();
					return;
				default:
					super.exitState(self, _t, _source, _chart);
			}
		}

		@Override
		public double evaluateRateOf(TransitionRate _t) {
			if (_t == toBusy || _t == toIdle) return rate;
			return super.evaluateRateOf(_t);
		}

		@Override
		public void executeActionOf(TransitionRate self) {
			if (self == toBusy) {
				exitState(idle, self, true, chart);
				if (switches++ == 0) firstSwitchAt = time();
				enterState(busy, true);
				return;
			}
			if (self == toIdle) {
				exitState(busy, self, true, chart);
				switches++;
				enterState(idle, true);
				return;
			}
			super.executeActionOf(self);
		}

		@Override
		public Statechart getStatechartOf(TransitionRate _t) {
			if (_t == toBusy || _t == toIdle) return chart;
			return super.getStatechartOf(_t);
		}

		@Override
		public void onChange() {
			super.onChange();
			chart.onChange();
		}

		public Machine(Engine engine, Agent owner, AgentList<? extends Machine> ownerPopulation) {
			super(engine, owner, (AgentList) ownerPopulation);
		}

		@MireMexInternalCodegenAPI
		@Override
		public void doStart() {
			super.doStart();
			speedUp.start();
			chart.start();
		}
	}

	@Test
	void rateTransitionsOccurAtTheirRate() throws Exception {
		Engine engine = new Engine();
		engine.setStopTime(1000);
		Machine root = new Machine(engine, null, null);
		BehindTheGate.run(engine, root);

		assertTrue(root.switches > 1800 && root.switches < 2200, "switches: " + root.switches);
	}

	/**
	 * A transition armed with rate 0 never occurs until the rate changes: after the event that
	 * raises it to 1000 at time 5, the agent's change draws the time anew, so the first switch
	 * follows within a few thousandths.
	 */
	@Test
	void aChangedRateIsDrawnAnewOnTheAgentsChange() throws Exception {
		Engine engine = new Engine();
		engine.setStopTime(10);
		Machine root = new Machine(engine, null, null);
		root.rate = 0;
		root.speedUpAt = 5;
		BehindTheGate.run(engine, root);

		assertTrue(root.firstSwitchAt > 5 && root.firstSwitchAt < 5.05, "first switch at " + root.firstSwitchAt);
	}
}
