/*
 * Builds a linear objective for either an OR-Tools solver or a Gurobi model, chosen by which
 * constructor is used. Callers add coefficients per variable and set the direction. The class
 * keeps its own name-keyed record of variables and summed coefficients for both backends, which
 * describe() uses to print the evaluated objective after solving.
 */
package com.galridex.opt.modeling.core;

import com.google.ortools.linearsolver.MPObjective;
import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPVariable;
import com.galridex.util.Utilities;

import gurobi.GRBException;
import gurobi.GRBExpr;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for creating objective functions - simple linear implementation
 */
public class ObjectiveFunction {
	/**
	 * Problem type enumeration
	 */
	public enum ProblemType {
		MINIMIZATION,
		MAXIMIZATION
	}

	private ProblemType problemType;
	private final GRBModel model;

	private final MPObjective orToolsObj;
	private final GRBLinExpr gurobiObj;
	private final SolverType solverType;
	/**
	 * Both maps are keyed by variable name, and LinkedHashMap keeps first-insertion order, so
	 * describe() lists terms in the order variables were first added.
	 */
	private final Map<String, Variable> variables = new LinkedHashMap<>();
	private final Map<String, Double> coefficients = new LinkedHashMap<>();

	public static final Logger logger = LoggerFactory.getLogger(ObjectiveFunction.class);

	public ObjectiveFunction(MPSolver solver) {
		this.model = null;
		this.orToolsObj = solver.objective();
		this.gurobiObj = null;
		this.solverType = SolverType.OR_TOOLS;
		logger.debug("Created objective function under OR-Tools solver");
	}

	public ObjectiveFunction(GRBModel model) {
		this.model = model;
		this.orToolsObj = null;
		this.gurobiObj = new GRBLinExpr();
		this.solverType = SolverType.GUROBI;
		logger.debug("Created objective function under Gurobi solver");
	}

	/**
	 * Add a coefficient to an objective function variable (accumulating with any earlier one)
	 *
	 * @param variable    Variable
	 * @param coefficient Double coefficient
	 */
	public void setCoefficient(final Variable variable, final double coefficient) {
		double currCoeff = this.coefficients.getOrDefault(variable.getName(), 0d);
		double newCoeff = currCoeff + coefficient;
		// The first Variable object seen for a name is kept. A later object with the same name
		// only adds to the coefficient.
		this.variables.putIfAbsent(variable.getName(), variable);
		this.coefficients.put(variable.getName(), newCoeff);
		switch (this.solverType) {
		case OR_TOOLS -> {
			final MPVariable orToolsVar = variable.getOrToolsVar();
			// OR-Tools replaces a variable's coefficient, so it is given the running total. For
			// example, adding 2 then 3 sets 5.
			orToolsObj.setCoefficient(orToolsVar, newCoeff);
		}
		case GUROBI -> {
			final GRBVar gurobiVar = variable.getGurobiVar();
			// A Gurobi linear expression accumulates terms, so only the increment is added. Adding
			// 2 then 3 gives 2x + 3x, the same total of 5 as OR-Tools.
			this.gurobiObj.addTerm(coefficient, gurobiVar);
		}
		default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
		}
		logger.debug("Set objective function coefficient " + coefficient + " for variable '" + variable.getName() + "'");
	}


	public void setMaximization() {
		this.problemType = ProblemType.MAXIMIZATION;
		switch (this.solverType) {
		case OR_TOOLS -> this.orToolsObj.setMaximization();
		// The Gurobi expression has no direction of its own. Callers read getProblemType() to pass
		// the sense to the model with the expression.
		case GUROBI -> {
		} // requires setting it through GRBModel
		default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
		}
		logger.debug("Optimization has been set as a MAXIMIZATION problem");
	}

	public void setMinimization() {
		this.problemType = ProblemType.MINIMIZATION;
		switch (this.solverType) {
		case OR_TOOLS -> this.orToolsObj.setMinimization();
		case GUROBI -> {
		} // requires setting it through GRBModel
		default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
		}
		logger.debug("Optimization has been set as a MINIMIZATION problem");
	}

	/**
	 * Returns null until setMaximization or setMinimization has been called.
	 */
	public ProblemType getProblemType() {
		return problemType;
	}

	/**
	 * Returns null for an OR-Tools objective.
	 */
	public GRBExpr getGurobiObjFunction() {
		return gurobiObj;
	}

	public double value() {
		switch (this.solverType) {
		case OR_TOOLS -> {
			return orToolsObj.value();
		}
		case GUROBI -> {
			try {
				// Evaluates the expression with the variables' current solution values, so it
				// needs a solved model. Failure is rethrown as an Error.
				return gurobiObj.getValue();
			} catch (GRBException e) {
				e.printStackTrace();
				throw new Error("Couldn't get objective function value from Gurobi solver");
			}
		}
		default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
		}
	}

	public void describe() {

		// getValue() returns a value set through setValue if there is one, otherwise the solver's
		// value. Coefficient 2 and value 3 for x give "2.00*3.00(x)".
		String objEvaluatedStr = this.coefficients.keySet().stream()
				.map(varName -> Utilities.formatNegNumber(coefficients.get(varName), 2) + "*" + Utilities.formatNegNumber(variables.get(varName).getValue().doubleValue(), 2) + "(" + varName + ")")
				.collect(Collectors.joining(" + "));
		// Computes the sum of coefficient times value from the same name-keyed maps as the string
		// above.
		double aggValue = this.coefficients.keySet().stream().mapToDouble(varName -> coefficients.get(varName) * variables.get(varName).getValue()).sum();

		logger.info("Objective function:\n\t[" + objEvaluatedStr + "]\n\t[" + aggValue + "]");
	}
}
