/*
 * Stand-in for the Gurobi Optimizer's Java API (package gurobi), a commercial solver that needs its own
 * licence at run time and is not served here: the type of an objective expression.
 */
package gurobi;

public abstract class GRBExpr {
	public abstract double getValue() throws GRBException;
}
