/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * A bound on an output of each evaluation: a solution whose value lies outside is infeasible.
 */
public class COptQuestRequirement {

	double lowerBound = Double.NEGATIVE_INFINITY;
	double upperBound = Double.POSITIVE_INFINITY;

	public void SetLowerBound(double lowerBound) {
		this.lowerBound = lowerBound;
	}

	public void SetUpperBound(double upperBound) {
		this.upperBound = upperBound;
	}
}
