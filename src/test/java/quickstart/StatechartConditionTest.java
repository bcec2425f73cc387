package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionCondition;

/**
 * A condition transition in the form the code generator writes it: a cyclic event raises
 * {@code level} by one at times 1, 2, 3, ...; the statechart leaves {@code filling} for
 * {@code full} by the condition {@code level >= 3}, which the agent's onChange (called by the
 * engine after each of its events) reevaluates through the statechart, so the transition is taken at time 3 and only once.
 */
class StatechartConditionTest {

	public static class Tank extends TwoStateAgent {
		private static final long serialVersionUID = 1L;

		public int level;
		public int fills;
		public double fullAt = -1;

		public static final short filling = 0;
		public static final short full = 1;

		@MireMexInternalCodegenAPI
		public TransitionCondition toFull = new TransitionCondition(this);

		@Override
		EventTimeout.Mode eventMode() {
			return EventTimeout.Mode.EVENT_TIMEOUT_MODE_CYCLIC;
		}

		@Override
		double eventFirstTime() {
			return 1;
		}

		@Override
		public double evaluateTimeoutOf(EventTimeout _e) {
			if (_e == event) return 1;
			return super.evaluateTimeoutOf(_e);
		}

		@Override
		void eventAction() {
			level++;
		}

		@Override
		Transition leaving(short state) {
			return state == filling ? toFull : null;
		}

		@Override
		public boolean testConditionOf(TransitionCondition _t) {
			if (_t == toFull) return level >= 3;
			return super.testConditionOf(_t);
		}

		@Override
		public void executeActionOf(TransitionCondition self) {
			if (self == toFull) {
				take(self, filling, full, () -> {
					fills++;
					fullAt = time();
				});
				return;
			}
			super.executeActionOf(self);
		}

		public Tank(Engine engine) {
			super(engine);
		}
	}

	@Test
	void conditionTransitionIsTakenWhenItsConditionBecomesTrue() throws Exception {
		Tank root = new Tank(new Engine());
		root.runUntil(6);

		assertEquals(6, root.level);
		assertEquals(1, root.fills);
		assertEquals(3, root.fullAt, 0);
		assertEquals(Tank.full, root.chart.getActiveSimpleState());
	}
}
