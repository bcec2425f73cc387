/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

/**
 * The objective whose value the evaluation sets on each solution; minimized unless SetMaximize is
 * called.
 */
public class COptQuestUserControlledObjective {

	boolean maximize;

	public void SetMinimize() {
		maximize = false;
	}

	public void SetMaximize() {
		maximize = true;
	}

	/**
	 * With type 1, a solution's replications stop (after the minimum) once the confidence interval
	 * of its objective's mean, at level 1..6 (0.80, 0.90, 0.95, 0.98, 0.99, 0.999), is no wider
	 * than relativeWidth times the mean; type 0 runs the maximum number of replications.
	 */
	int confidenceType;
	int confidenceLevel;
	double confidenceWidth;

	public void SetReplicationConfidence(int type, int level, double relativeWidth) {
		this.confidenceType = type;
		this.confidenceLevel = level;
		this.confidenceWidth = relativeWidth;
	}
}
