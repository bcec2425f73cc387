/*
 * Names the two supported backends with their property strings. get() looks up the configured
 * "solver" property once and caches the matching constant for every later call.
 */
package com.galridex.opt.modeling.core;

import com.galridex.util.Utilities;

import java.util.Arrays;

public enum SolverType {
	GUROBI("gurobi"),
	OR_TOOLS("or-tools");

	private final String solverStr;

	SolverType(String solverStr) {
		this.solverStr = solverStr;
	}

	public String getName() {
		return this.solverStr;
	}

	/*
	 * Cached solver type, resolved lazily from the model properties
	 */
	private static SolverType selectedSolverType = null;

	public static SolverType get() {
		if (selectedSolverType != null) {
			return selectedSolverType;
		}
		String selectedSolver = Utilities.MODEL_PROPERTIES.getProperty("solver");
		// Optional.get() throws NoSuchElementException when the property matches neither "gurobi"
		// nor "or-tools", and when the property is missing.
		selectedSolverType = Arrays.stream(SolverType.values()).filter(solver -> solver.solverStr.equals(selectedSolver)).findFirst().get();
		return selectedSolverType;

	}
}
