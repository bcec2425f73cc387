/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * A decision variable between a lower and an upper bound.
 */
public abstract class COptQuestVariable {

	String name;
	double lowerBound = 0;
	double upperBound = 1;

	public void SetName(String name) {
		this.name = name;
	}

	public void SetLowerBound(double lowerBound) {
		this.lowerBound = lowerBound;
	}

	public void SetUpperBound(double upperBound) {
		this.upperBound = upperBound;
	}

	/**
	 * The nearest value this variable may take, within its bounds.
	 */
	double admissible(double value) {
		return Math.max(lowerBound, Math.min(upperBound, value));
	}
}
