package quickstart;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.Statechart;
import com.miremex.engine.TransitionMessage;

/**
 * Messages to a statechart (agent classes may not stand in the engine's package, so the test
 * agent is here): a message transition takes only the message its agent accepts, and a message
 * fired before any transition could take it waits in the statechart until one is armed at the
 * same model time.
 */
class StatechartMessageTest {

	/** An agent with a statechart whose message transition accepts "go". */
	static class Door extends Agent {
		private static final long serialVersionUID = 1L;

		final Statechart chart = new Statechart(this, (short) 1);
		final TransitionMessage go = new TransitionMessage(this);

		Door(Engine engine) {
			super(engine, null, null);
		}

		@Override
		public Statechart getStatechartOf(TransitionMessage t) {
			return chart;
		}

		@Override
		public boolean testMessageOf(TransitionMessage t, Object message) {
			return "go".equals(message);
		}
	}

	@Test
	void transitionTakesOnlyTheAcceptedMessage() {
		Door door = new Door(new Engine());
		door.go.start();

		door.chart.fireEvent("stop");
		assertFalse(door.go.isActive());
		door.chart.fireEvent("go");
		assertTrue(door.go.isActive());
	}

	@Test
	void messageWaitsForATransitionArmedAtTheSameTime() {
		Door door = new Door(new Engine());

		door.chart.fireEvent("go");
		assertFalse(door.go.isActive());
		door.go.start();
		assertTrue(door.go.isActive());
	}
}
