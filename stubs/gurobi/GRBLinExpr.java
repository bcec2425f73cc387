/*
 * Stand-in for the Gurobi Optimizer's Java API (package gurobi), a commercial solver that needs its own
 * licence at run time and is not served here: a linear expression, a sum of coefficient times variable.
 */
package gurobi;

import java.util.ArrayList;
import java.util.List;

public class GRBLinExpr extends GRBExpr {
	private final List<Double> coefficients = new ArrayList<>();
	private final List<GRBVar> variables = new ArrayList<>();

	public void addTerm(double coefficient, GRBVar variable) {
		coefficients.add(coefficient);
		variables.add(variable);
	}

	@Override
	public double getValue() throws GRBException {
		double value = 0;
		for (int i = 0; i < variables.size(); i++) {
			value += coefficients.get(i) * variables.get(i).get(GRB.DoubleAttr.X);
		}
		return value;
	}
}
