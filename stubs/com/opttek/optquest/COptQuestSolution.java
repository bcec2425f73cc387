/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One point of the search: the variables' values and what its evaluations (replications) gave.
 */
public class COptQuestSolution {

	final COptQuestOptimization optimization;
	final Map<COptQuestVariable, Double> values = new HashMap<>();
	int iteration = -1;
	/** 1-based number of the replication being or last evaluated. */
	int replication;
	boolean lastReplication;
	final List<Double> objectiveValues = new ArrayList<>();
	final Map<COptQuestRequirement, List<Double>> requirementValues = new HashMap<>();

	COptQuestSolution(COptQuestOptimization optimization) {
		this.optimization = optimization;
	}

	public int GetIteration() {
		return iteration;
	}

	public int GetReplication() {
		return replication;
	}

	/**
	 * The mean over the replications evaluated so far, NaN before any.
	 */
	public double GetObjectiveValue() {
		return mean(objectiveValues);
	}

	public double GetVariableValue(COptQuestVariable variable) {
		Double v = values.get(variable);
		return v != null ? v : Double.NaN;
	}

	public void SetVariableValue(COptQuestVariable variable, double value) {
		values.put(variable, value);
	}

	/**
	 * Records the current replication's value of the objective.
	 */
	public void SetObjectiveValue(COptQuestUserControlledObjective objective, double value) {
		while (objectiveValues.size() < replication) {
			objectiveValues.add(Double.NaN);
		}
		objectiveValues.set(Math.max(replication, 1) - 1, value);
	}

	public void SetRequirementValue(COptQuestRequirement requirement, double value) {
		List<Double> list = requirementValues.computeIfAbsent(requirement, r -> new ArrayList<>());
		while (list.size() < replication) {
			list.add(Double.NaN);
		}
		list.set(Math.max(replication, 1) - 1, value);
	}

	public boolean IsEvaluated() {
		return !objectiveValues.isEmpty();
	}

	/**
	 * Every requirement's mean lies within its bounds (constraints hold for every solution the search
	 * proposes).
	 */
	public boolean IsFeasible() {
		for (COptQuestRequirement r : optimization.requirements) {
			double m = mean(requirementValues.get(r));
			if (!(m >= r.lowerBound && m <= r.upperBound)) {
				return false;
			}
		}
		return true;
	}

	public boolean IsLastReplication() {
		return lastReplication;
	}

	static double mean(List<Double> list) {
		if (list == null || list.isEmpty()) {
			return Double.NaN;
		}
		double sum = 0;
		for (double v : list) {
			sum += v;
		}
		return sum / list.size();
	}
}
