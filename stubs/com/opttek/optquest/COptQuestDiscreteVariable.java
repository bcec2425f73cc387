/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * A variable taking the values lowerBound + k * stepSize up to its upper bound.
 */
public class COptQuestDiscreteVariable extends COptQuestVariable {

	double stepSize = 1;

	public void SetStepSize(double stepSize) {
		if (!(stepSize > 0)) {
			throw new COptQuestException(-1, "Step size must be positive: " + stepSize);
		}
		this.stepSize = stepSize;
	}

	@Override
	double admissible(double value) {
		double v = super.admissible(value);
		double steps = Math.round((v - lowerBound) / stepSize);
		double stepped = lowerBound + steps * stepSize;
		return stepped > upperBound ? stepped - stepSize : stepped;
	}
}
