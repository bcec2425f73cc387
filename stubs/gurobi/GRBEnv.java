/*
 * Stand-in for the Gurobi Optimizer's Java API (package gurobi), a commercial solver that needs its own
 * licence at run time and is not served here. No Gurobi library or licence is present, so creating an
 * environment always fails, as it does with the real library on a machine without a licence.
 */
package gurobi;

public class GRBEnv {
	static final int NO_LICENSE = 10009;

	public GRBEnv(String logFileName) throws GRBException {
		throw new GRBException("No Gurobi license found (this build carries a stand-in without the Gurobi solver)", NO_LICENSE);
	}

	public void dispose() throws GRBException {
	}
}
