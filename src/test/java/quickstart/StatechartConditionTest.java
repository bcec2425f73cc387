package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Statechart;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionCondition;

/**
 * A condition transition in the form the code generator writes it: a cyclic event raises
 * {@code level} by one at times 1, 2, 3, ...; the statechart leaves {@code filling} for
 * {@code full} by the condition {@code level >= 3}, which the agent's onChange (called by the
 * engine after each of its events) reevaluates through the statechart, so the transition is taken at time 3 and only once.
 */
class StatechartConditionTest {

	public static class Tank extends Agent {
		private static final long serialVersionUID = 1L;

		public int level;
		public int fills;
		public double fullAt = -1;

		@MireMexInternalCodegenAPI
		public EventTimeout pour = new EventTimeout(this);

		@Override
		public EventTimeout.Mode getModeOf(EventTimeout _e) {
			if (_e == pour) return EventTimeout.Mode.EVENT_TIMEOUT_MODE_CYCLIC;
			return super.getModeOf(_e);
		}

		@Override
		public double getFirstOccurrenceTime(EventTimeout _e) {
			if (_e == pour) return 1;
			return super.getFirstOccurrenceTime(_e);
		}

		@Override
		public double evaluateTimeoutOf(EventTimeout _e) {
			if (_e == pour) return 1;
			return super.evaluateTimeoutOf(_e);
		}

		@Override
		public void executeActionOf(EventTimeout self) {
			if (self == pour) {
				level++;
				return;
			}
			super.executeActionOf(self);
		}

		@MireMexInternalCodegenAPI
		public Statechart chart = new Statechart(this, (short) 1);

		public static final short filling = 0;
		public static final short full = 1;

		@MireMexInternalCodegenAPI
		public TransitionCondition toFull = new TransitionCondition(this);

		@Override
		public void executeActionOf(Statechart _s) {
			if (_s == chart) {
				enterState(filling, true);
				return;
			}
			super.executeActionOf(_s);
		}

		@Override
		public void enterState(short self, boolean _destination) {
			switch (self) {
				case filling:
					chart.setActiveState_xjal(filling);
					toFull.start();
					return;
				case full:
					chart.setActiveState_xjal(full);
					return;
				default:
					super.enterState(self, _destination);
			}
		}

		@Override
		public void exitState(short self, Transition _t, boolean _source, Statechart _chart) {
			switch (self) {
				case filling:
					if (_t != toFull) toFull.cancel();
					return;
				case full:
					return;
				default:
					super.exitState(self, _t, _source, _chart);
			}
		}

		@Override
		public boolean testConditionOf(TransitionCondition _t) {
			if (_t == toFull) return level >= 3;
			return super.testConditionOf(_t);
		}

		@Override
		public void executeActionOf(TransitionCondition self) {
			if (self == toFull) {
				exitState(filling, self, true, chart);
				fills++;
				fullAt = time();
				enterState(full, true);
				return;
			}
			super.executeActionOf(self);
		}

		@Override
		public Statechart getStatechartOf(TransitionCondition _t) {
			if (_t == toFull) return chart;
			return super.getStatechartOf(_t);
		}

		@Override
		public void onChange() {
			super.onChange();
			chart.onChange();
		}

		public Tank(Engine engine, Agent owner, AgentList<? extends Tank> ownerPopulation) {
			super(engine, owner, (AgentList) ownerPopulation);
		}

		@MireMexInternalCodegenAPI
		@Override
		public void doStart() {
			super.doStart();
			pour.start();
			chart.start();
		}
	}

	@Test
	void conditionTransitionIsTakenWhenItsConditionBecomesTrue() throws Exception {
		Engine engine = new Engine();
		engine.setStopTime(6);
		Tank root = new Tank(engine, null, null);
		BehindTheGate.run(engine, root);

		assertEquals(6, root.level);
		assertEquals(1, root.fills);
		assertEquals(3, root.fullAt, 0);
		assertEquals(Tank.full, root.chart.getActiveSimpleState());
	}
}
