package com.galridex.opt.modeling.core;

/**
 * Outcome of a solve, from not yet solved through to failure.
 */
public enum OptResultStatus {
	/**
	 * Not solved mode
	 */
	UNRESOLVED,
	/**
	 * Optimal mode
	 */
	OPTIMAL,

	/**
	 * Infeasible mode
	 */
	INFEASIBLE,
	/**
	 * Feasible mode
	 */
	FEASIBLE,
	/**
	 * Failed mode
	 */
	FAILED
}
