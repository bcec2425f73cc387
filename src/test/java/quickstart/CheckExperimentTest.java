package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.miremex.engine.BehindTheGate;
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
}
