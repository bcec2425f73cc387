package quickstart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionRate;

/**
 * Rate transitions in the form the code generator writes them: a statechart switches between
 * {@code idle} and {@code busy}, each left by a rate transition with rate 2, so over 1000 time
 * units it switches about 2000 times (a Poisson count: standard deviation about 45); a rate that
 * changes is taken up when the agent changes.
 */
class StatechartRateTest {

	public static class Machine extends TwoStateAgent {
		private static final long serialVersionUID = 1L;

		public int switches;
		public double rate = 2;
		public double speedUpAt = Double.POSITIVE_INFINITY;
		public double firstSwitchAt = -1;

		public static final short idle = 0;
		public static final short busy = 1;

		@MireMexInternalCodegenAPI
		public TransitionRate toBusy = new TransitionRate(this);
		@MireMexInternalCodegenAPI
		public TransitionRate toIdle = new TransitionRate(this);

		/** The event raises the rate to 1000 once, at time speedUpAt. */
		@Override
		EventTimeout.Mode eventMode() {
			return EventTimeout.Mode.EVENT_TIMEOUT_MODE_ONCE;
		}

		@Override
		double eventFirstTime() {
			return speedUpAt;
		}

		@Override
		void eventAction() {
			rate = 1000;
		}

		@Override
		Transition leaving(short state) {
			return state == idle ? toBusy : toIdle;
		}

		@Override
		public double evaluateRateOf(TransitionRate _t) {
			if (_t == toBusy || _t == toIdle) return rate;
			return super.evaluateRateOf(_t);
		}

		@Override
		public void executeActionOf(TransitionRate self) {
			if (self == toBusy) {
				take(self, idle, busy, () -> {
					if (switches++ == 0) firstSwitchAt = time();
				});
				return;
			}
			if (self == toIdle) {
				take(self, busy, idle, () -> switches++);
				return;
			}
			super.executeActionOf(self);
		}

		public Machine(Engine engine) {
			super(engine);
		}
	}

	@Test
	void rateTransitionsOccurAtTheirRate() throws Exception {
		Machine root = new Machine(new Engine());
		root.runUntil(1000);

		assertTrue(root.switches > 1800 && root.switches < 2200, "switches: " + root.switches);
	}

	/**
	 * A transition armed with rate 0 never occurs until the rate changes: after the event that
	 * raises it to 1000 at time 5, the agent's change draws the time anew, so the first switch
	 * follows within a few thousandths.
	 */
	@Test
	void aChangedRateIsDrawnAnewOnTheAgentsChange() throws Exception {
		Machine root = new Machine(new Engine());
		root.rate = 0;
		root.speedUpAt = 5;
		root.runUntil(10);

		assertTrue(root.firstSwitchAt > 5 && root.firstSwitchAt < 5.05, "first switch at " + root.firstSwitchAt);
	}
}
