/*
 * Stand-in for the Gurobi Optimizer's Java API (package gurobi), a commercial solver that needs its own
 * licence at run time and is not served here. It holds only the constants the galridex code uses; the
 * stand-in solves nothing: creating a GRBEnv reports that no Gurobi licence is present.
 */
package gurobi;

public class GRB {
	public static final char CONTINUOUS = 'C';
	public static final char BINARY = 'B';
	public static final char INTEGER = 'I';

	public static final int MINIMIZE = 1;
	public static final int MAXIMIZE = -1;

	public enum DoubleParam {
		MIPGap, TimeLimit
	}

	public enum DoubleAttr {
		X, LB, UB
	}

	public enum IntAttr {
		Status, SolCount
	}

	public static class Status {
		public static final int OPTIMAL = 2;
		public static final int INFEASIBLE = 3;
	}
}
