package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.BehindTheGate;
import com.miremex.rl.data.LearningAgentInterface;

/**
 * Episodes of a reinforcement-learning experiment: the configuration is applied to the new root,
 * the agent's action is applied before each step, and an episode ends with the run (stopped at 3)
 * or, before the run's end (at 10), when its stop condition (5 ticks) holds; each episode's last
 * observation goes to the agent.
 */
class LearningExperimentTest {

	@Test
	void episodesEndWithTheRunOrByTheirStopCondition() {
		List<Integer> decisions = new ArrayList<>();
		List<Learning.Observation> last = new ArrayList<>();
		Learning ex = new Learning(new LearningAgentInterface<>() {
			@Override
			public boolean configure(Learning.Configuration configuration) {
				return true;
			}

			@Override
			public void act(Learning.Observation observation, Learning.Action action) {
				decisions.add(observation.ticks);
				action.bonus = 100;
			}

			@Override
			public void finishEpisode(Learning.Observation observation) {
				last.add(observation);
			}
		});
		Learning.Configuration configuration = Learning.createConfiguration();
		configuration.stopAt = 3;
		Learning.Observation first = BehindTheGate.runEpisode(ex, configuration);
		assertEquals(3, first.ticks);
		assertEquals(0, decisions.get(0));
		assertEquals(decisions.size(), first.switches / 100);

		decisions.clear();
		configuration.stopAt = 10;
		Learning.Observation second = BehindTheGate.runEpisode(ex, configuration);
		assertEquals(5, second.ticks);
		assertEquals(4, decisions.get(decisions.size() - 1));
		assertEquals(decisions.size(), second.switches / 100);
		assertEquals(List.of(first, second), last);
	}
}
