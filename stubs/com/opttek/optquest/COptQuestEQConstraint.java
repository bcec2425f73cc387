/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization and generated
 * optimization experiments call, and searches for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * A linear constraint whose sum must equal the right-hand side.
 */
public class COptQuestEQConstraint extends COptQuestConstraint {

	@Override
	boolean isSatisfied(COptQuestSolution solution) {
		return Math.abs(sum(solution) - rhs) <= 1e-9 * Math.max(1, Math.abs(rhs));
	}
}
