/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * A variable taking the values lowerBound + k * stepSize up to its upper bound (step 1 unless set).
 */
public class COptQuestDiscreteVariable extends COptQuestVariable {

	public COptQuestDiscreteVariable() {
		stepSize = 1;
	}
}
