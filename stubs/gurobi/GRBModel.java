/*
 * Stand-in for the Gurobi Optimizer's Java API (package gurobi), a commercial solver that needs its own
 * licence at run time and is not served here. A model needs an environment, which the stand-in never
 * grants, so none of these calls does any work.
 */
package gurobi;

public class GRBModel {
	public GRBModel(GRBEnv env) throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public void set(GRB.DoubleParam param, double value) throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public GRBVar addVar(double lowerBound, double upperBound, double objCoefficient, char type, String name) throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public void addConstr(GRBLinExpr lhs, char sense, double rhs, String name) throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public void setObjective(GRBExpr objective, int sense) throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public void optimize() throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public int get(GRB.IntAttr attribute) throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public void computeIIS() throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public void write(String fileName) throws GRBException {
		throw new GRBException("No Gurobi solver in this build", GRBEnv.NO_LICENSE);
	}

	public void dispose() throws GRBException {
	}
}
