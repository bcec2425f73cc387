/*
 * Stand-in for the Gurobi Optimizer's Java API (package gurobi), a commercial solver that needs its own
 * licence at run time and is not served here: a decision variable. Without the solver it has no value.
 */
package gurobi;

public class GRBVar {
	GRBVar() {
	}

	public double get(GRB.DoubleAttr attribute) throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public void set(GRB.DoubleAttr attribute, double value) throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}
}
