package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;

/**
 * The smallest model run to time 10 behind the engine's licence gate, set up by its simulation
 * experiment: the cyclic event occurs at 1, 2, ..., 10 (an event at the stop time still occurs), the
 * light turns red at 3 and 8 and green at 5 and 10.
 */
class SimulationTest {

	@Test
	void runsToTheStopTime() throws Exception {
		Simulation ex = new Simulation();
		Engine engine = new Engine();
		ex.setupEngine(engine);
		Main root = ex.createRoot(engine);
		BehindTheGate.run(engine, root);

		assertEquals(10, root.ticks);
		assertEquals(4, root.switches);
		assertEquals(Main.green, root.light.getActiveSimpleState());
		assertEquals(10, root.time(), 0);
	}
}
