package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.internal.UiMessages;

/**
 * A test experiment runs the model its simulation experiment names, set up by it (stop time 10),
 * calling its hooks before the start and at the end of the run; its own run is refused without a
 * licence.
 */
class CheckExperimentTest {

	@Test
	void runsTheSimulationsModelBetweenItsHooks() {
		LightCheck ex = new LightCheck();
		BehindTheGate.runTest(ex);

		assertEquals(0, ex.startTicks);
		assertEquals(10, ex.stopTicks);
		assertEquals(10, ex.stopTime, 0);
		RuntimeException e = assertThrows(RuntimeException.class, ex::run);
		assertEquals(UiMessages.experimentNotAvailable, e.getMessage());
	}

	/**
	 * The root of a simulation experiment that gives its parameter {@code startAt} the value 5; the
	 * root begins counting its ticks there.
	 */
	public static class Ahead extends Simulation {
		public static class Counted extends Main {
			public int startAt;

			public Counted(Engine engine, Agent owner, AgentList<? extends Main> ownerPopulation) {
				super(engine, owner, ownerPopulation);
			}

			@Override
			public void doCreate() {
				super.doCreate();
				ticks = startAt;
			}
		}

		@Override
		public Main createRoot(Engine engine) {
			return new Counted(engine, null, null);
		}

		@Override
		public void setupRootParameters(Main root, boolean callOnChangeActions) {
			((Counted) root).startAt = 5;
		}
	}

	@Test
	void runsTheModelWithTheParameterValuesItsSimulationGivesTheRoot() {
		LightCheck ex = new LightCheck() {
			@Override
			protected String getSimulationClassName() {
				return Ahead.class.getName();
			}
		};
		BehindTheGate.runTest(ex);

		assertEquals(15, ex.stopTicks);
	}
}
