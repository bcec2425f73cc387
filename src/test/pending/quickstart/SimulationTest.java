package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The smallest model run from its experiment to time 10: the cyclic event occurs at 1, 2, ..., 10
 * (an event at the stop time still occurs), the light turns red at 3 and 8 and green at 5 and 10.
 */
class SimulationTest {

	@Test
	void runsToTheStopTime() {
		Simulation ex = new Simulation(null);
		ex.run();

		assertEquals(10, ex.root.ticks);
		assertEquals(4, ex.root.switches);
		assertEquals(Main.green, ex.root.light.getActiveSimpleState());
		assertEquals(10, ex.root.time(), 0);
	}
}
