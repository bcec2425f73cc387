/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A linear constraint: the sum of coefficient * variable must not exceed the right-hand side.
 */
public class COptQuestConstraint {

	final Map<COptQuestVariable, Double> coefficients = new LinkedHashMap<>();
	double rhs;

	public void SetRHS(double rhs) {
		this.rhs = rhs;
	}

	public void AddVariable(COptQuestVariable variable, double coefficient) {
		coefficients.merge(variable, coefficient, Double::sum);
	}

	boolean isSatisfied(COptQuestSolution solution) {
		return sum(solution) <= rhs + 1e-9 * Math.max(1, Math.abs(rhs));
	}

	double sum(COptQuestSolution solution) {
		double sum = 0;
		for (Map.Entry<COptQuestVariable, Double> e : coefficients.entrySet()) {
			sum += e.getValue() * solution.GetVariableValue(e.getKey());
		}
		return sum;
	}
}
