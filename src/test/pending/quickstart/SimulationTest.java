package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Experiment;

/**
 * The smallest model run by its simulation experiment to time 10: the cyclic event occurs at 1,
 * 2, ..., 10 (an event at the stop time still occurs), the light turns red at 3 and 8 and green
 * at 5 and 10.
 */
class SimulationTest {

	@Test
	void runsToTheStopTime() throws InterruptedException {
		Simulation ex = new Simulation();
		ex.run();
		long deadline = System.currentTimeMillis() + 10000;
		while (ex.getState() != Experiment.FINISHED && ex.getState() != Experiment.ERROR && System.currentTimeMillis() < deadline)
			Thread.sleep(10);

		assertEquals(Experiment.FINISHED, ex.getState());
		Main root = (Main) ex.getEngine().getRoot();
		assertEquals(10, root.ticks);
		assertEquals(4, root.switches);
		assertEquals(Main.green, root.light.getActiveSimpleState());
		assertEquals(10, root.time(), 0);
	}
}
