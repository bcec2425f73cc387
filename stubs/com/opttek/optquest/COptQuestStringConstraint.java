/*
 * Stand-in for the OptQuest optimization engine library (package com.opttek.optquest), which is not
 * served here. It holds only the members the engine's ExperimentOptimization calls, and searches
 * for itself: see COptQuestOptimization.
 */
package com.opttek.optquest;

import java.util.HashMap;
import java.util.Map;

/**
 * A linear constraint written as text over the variables' names, e.g. "2*x + y <= 10" (also >=, =,
 * ==, < and >).
 */
public class COptQuestStringConstraint {

	String equation;

	public void SetEquation(String equation) {
		this.equation = equation;
	}

	/**
	 * The equation as coefficients per variable, the constant moved to the left side (key null),
	 * and the comparison: -1 for at most zero, 1 for at least zero, 0 for equal to zero.
	 */
	Map<COptQuestVariable, Double> lhs;
	int sense;

	void parse(Map<String, COptQuestVariable> variables) {
		if (equation == null) {
			throw new COptQuestException(-1, "Constraint has no equation");
		}
		String[] ops = { "<=", ">=", "==", "<", ">", "=" };
		int[] senses = { -1, 1, 0, -1, 1, 0 };
		for (int i = 0; i < ops.length; i++) {
			int at = equation.indexOf(ops[i]);
			if (at >= 0) {
				Map<COptQuestVariable, Double> terms = new HashMap<>();
				addTerms(equation.substring(0, at), 1, variables, terms);
				addTerms(equation.substring(at + ops[i].length()), -1, variables, terms);
				lhs = terms;
				sense = senses[i];
				return;
			}
		}
		throw new COptQuestException(-1, "Constraint has no comparison: " + equation);
	}

	private void addTerms(String side, double sign, Map<String, COptQuestVariable> variables, Map<COptQuestVariable, Double> terms) {
		String s = side.replace(" ", "");
		if (s.isEmpty()) {
			throw new COptQuestException(-1, "Constraint side is empty: " + equation);
		}
		int start = 0;
		for (int i = 1; i <= s.length(); i++) {
			if (i == s.length()) {
				addTerm(s.substring(start, i), sign, variables, terms);
				break;
			}
			char c = s.charAt(i);
			// a sign splits terms unless it belongs to an exponent such as 1e-3
			boolean exponentSign = Character.toLowerCase(s.charAt(i - 1)) == 'e' && i > 1
					&& (Character.isDigit(s.charAt(i - 2)) || s.charAt(i - 2) == '.');
			if ((c == '+' || c == '-') && !exponentSign) {
				addTerm(s.substring(start, i), sign, variables, terms);
				start = i;
			}
		}
	}

	private void addTerm(String term, double sign, Map<String, COptQuestVariable> variables, Map<COptQuestVariable, Double> terms) {
		double coefficient = sign;
		if (term.startsWith("+")) {
			term = term.substring(1);
		} else if (term.startsWith("-")) {
			coefficient = -coefficient;
			term = term.substring(1);
		}
		COptQuestVariable variable = null;
		for (String factor : term.split("\\*")) {
			COptQuestVariable v = variables.get(factor);
			if (v != null) {
				if (variable != null) {
					throw new COptQuestException(-1, "Constraint is not linear: " + equation);
				}
				variable = v;
			} else {
				try {
					coefficient *= Double.parseDouble(factor);
				} catch (NumberFormatException e) {
					throw new COptQuestException(-1, "Unknown name '" + factor + "' in constraint: " + equation);
				}
			}
		}
		terms.merge(variable, coefficient, Double::sum);
	}

	boolean isSatisfied(COptQuestSolution solution) {
		double sum = 0;
		for (Map.Entry<COptQuestVariable, Double> e : lhs.entrySet()) {
			sum += e.getValue() * (e.getKey() == null ? 1 : solution.GetVariableValue(e.getKey()));
		}
		double tolerance = 1e-9;
		return sense < 0 ? sum <= tolerance : sense > 0 ? sum >= -tolerance : Math.abs(sum) <= tolerance;
	}
}
