/*
 * Stand-in for the Gurobi Optimizer's Java API (package gurobi), a commercial solver that needs its own
 * licence at run time and is not served here: the error the stand-in raises, with its error code.
 */
package gurobi;

public class GRBException extends Exception {
	private final int errorCode;

	public GRBException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
