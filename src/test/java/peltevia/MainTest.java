package peltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;

/**
 * The scheduling model started behind the licence gate for one week of two scenarios with the
 * default priority (Q) and processing times: B is the bottleneck (15 minutes a P, 30 a Q).
 */
class MainTest {

	/** One week of the default scenario with the given plans and times, set up by the simulation experiment */
	private static Model runOneWeek(int planP, int planQ, int days, int minutesPerDay) throws Exception {
		Simulation ex = new Simulation();
		Engine engine = new Engine();
		ex.setupEngine(engine);
		Main root = ex.createRoot(engine);
		ex.setupRootParameters(root, false);
		root.scenario.var_P_Plan_perWeek = planP;
		root.scenario.var_Q_Plan_perWeek = planQ;
		root.scenario.numberOfDays = days;
		root.scenario.minutesPerDay = minutesPerDay;
		engine.setStopTime(days * minutesPerDay);
		BehindTheGate.run(engine, root);
		return root.model;
	}

	@Test
	void theWeeksProductionFollowsPlanPriorityAndTheBottleneck() throws Exception {
		// 1920 minutes: the 35 Q take B 1050 minutes; a P part then leaves B every 15 minutes and
		// needs 5 at C and 15 at D, so 56 P are done by the week's end
		Model small = runOneWeek(120, 35, 4, 480);
		assertEquals(List.of(35), small.weeklyProducedQ);
		assertEquals(List.of(56), small.weeklyProducedP);
		assertEquals(1.0, small.machineB.utilization());

		// 2520 minutes: the 90 Q need B 2700 minutes; B makes the 90 Q parts of material 2 first
		// (1350 minutes), then those of material 3 (done at D 5 minutes later): 77 Q and no P
		Model large = runOneWeek(40, 90, 6, 420);
		assertEquals(List.of(77), large.weeklyProducedQ);
		assertEquals(List.of(0), large.weeklyProducedP);
		assertEquals(1.0, large.machineB.utilization());
	}

	@Test
	void withoutSwitchingAnUnfinishedWeekStillReleasesTheOtherProductsPlan() throws Exception {
		Simulation ex = new Simulation();
		Engine engine = new Engine();
		ex.setupEngine(engine);
		Main root = ex.createRoot(engine);
		ex.setupRootParameters(root, false);
		root.scenario.allowSwitching = false;
		root.scenario.var_P_Plan_perWeek = 40;
		root.scenario.var_Q_Plan_perWeek = 90;
		root.scenario.numberOfDays = 6;
		root.scenario.minutesPerDay = 420;
		// the 90 Q of the first week are not done by its end (77, as above); the second week starts
		// with the first week's 40 P
		engine.setStopTime(2 * 2520 - 1);
		BehindTheGate.run(engine, root);
		assertEquals(List.of(77), root.model.weeklyProducedQ);
		assertEquals(40, root.model.batch1.in.count());
	}
}
