/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * A decision variable between a lower and an upper bound; with a step size, it takes only the values
 * lowerBound + k * stepSize.
 */
public abstract class COptQuestVariable {

	String name;
	double lowerBound = 0;
	double upperBound = 1;
	/** 0: any value between the bounds. */
	double stepSize = 0;

	public void SetName(String name) {
		this.name = name;
	}

	public void SetLowerBound(double lowerBound) {
		this.lowerBound = lowerBound;
	}

	public void SetUpperBound(double upperBound) {
		this.upperBound = upperBound;
	}

	public void SetStepSize(double stepSize) {
		if (!(stepSize > 0)) {
			throw new COptQuestException(-1, "Step size must be positive: " + stepSize);
		}
		this.stepSize = stepSize;
	}

	/**
	 * The nearest value this variable may take, within its bounds.
	 */
	double admissible(double value) {
		double v = Math.max(lowerBound, Math.min(upperBound, value));
		if (stepSize <= 0) {
			return v;
		}
		double stepped = lowerBound + Math.round((v - lowerBound) / stepSize) * stepSize;
		return stepped > upperBound ? stepped - stepSize : stepped;
	}
}
