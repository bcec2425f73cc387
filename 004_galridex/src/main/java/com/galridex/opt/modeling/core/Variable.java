package com.galridex.opt.modeling.core;

import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPVariable;

import gurobi.GRB;
import gurobi.GRBException;
import gurobi.GRBModel;
import gurobi.GRBVar;

import org.decimal4j.util.DoubleRounder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decision variable
 */
public class Variable {
	/**
	 * Type of variable (i.e., CONTINUOUS, BINARY or INTEGER)
	 */
	public enum Type {
		CONTINUOUS,
		BINARY,
		INTEGER
	}

	private final String name;
	public final Type type;
	/**
	 * Both bounds are kept here because OR-Tools setBounds needs the unchanged bound alongside the
	 * new one.
	 */
	private double lowerBound;
	private double upperBound;
	/**
	 * Exactly one of orToolsVar and gurobiVar is non-null, matching solverType, which is fixed by
	 * the constructor that ran.
	 */
	private final MPVariable orToolsVar;
	private final GRBVar gurobiVar;
	private final SolverType solverType;
	// intermediate value
	private Double value = null;

	public static final Logger logger = LoggerFactory.getLogger(Variable.class);

	/**
	 * Constructor - General (i.e., CONTINUOUS and INTEGER) variable type
	 *
	 * @param solver      Solver
	 * @param type        Variable type
	 * @param lowerBound  Lower bound
	 * @param upperBound  Upper bound
	 * @param name        Variable name
	 */
	public Variable(final MPSolver solver, final Type type, final double lowerBound, final double upperBound, final String name) {
		this.name = name;
		this.type = type;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.solverType = SolverType.OR_TOOLS;
		// BINARY is rejected here. Binary variables go through the name-only constructor, which
		// uses makeBoolVar.
		switch (type) {
		case CONTINUOUS -> this.orToolsVar = solver.makeNumVar(lowerBound, upperBound, name);
		case INTEGER -> this.orToolsVar = solver.makeIntVar(lowerBound, upperBound, name);
		default -> throw new Error("Cannot create variable of type " + type);
		}
		this.gurobiVar = null;
		logger.debug("Created variable '" + name + "'");
	}

	/**
	 * Constructor - BINARY variable case
	 */
	public Variable(final MPSolver solver, final Type type, final String name) {
		// The assert is only checked with -ea. Without it, any type still yields a 0/1 boolean
		// variable.
		assert type == Type.BINARY : "Variable constructor can only be used for BINARY variable types, NOT " + type;
		this.name = name;
		this.type = type;
		this.lowerBound = 0;
		this.upperBound = 1;
		this.solverType = SolverType.OR_TOOLS;
		this.orToolsVar = solver.makeBoolVar(name);
		this.gurobiVar = null;
		logger.debug("Created variable '" + name + "'");
	}

	public Variable(final GRBModel model, final Type type, final double lowerBound, final double upperBound, final String name) {
		this.name = name;
		this.type = type;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.solverType = SolverType.GUROBI;
		this.orToolsVar = null;
		GRBVar tempGurobiVar = null;
		try {
			// The third argument is the objective coefficient, left at 0.0 because the objective
			// is built separately. Any type other than INTEGER, BINARY included, becomes
			// continuous with the given bounds.
			tempGurobiVar = model.addVar(lowerBound, upperBound, 0.0, type == Type.INTEGER ? GRB.INTEGER : GRB.CONTINUOUS, name);
		} catch (GRBException e) {
			logger.error("Error code: " + e.getErrorCode() + ". " + e.getMessage());
			throw new Error("Error initializing variable '" + name + "'");
		}
		this.gurobiVar = tempGurobiVar;
		logger.debug("Created variable '" + name + "'");
	}

	/**
	 * Extended Gurobi variable constructor
	 *
	 * @param model      Model
	 * @param type       Variable type
	 * @param lowerBound Lower bound (0 if binary)
	 * @param upperBound Upper bound (1 if binary)
	 * @param name       Variable name
	 */
	public Variable(final GRBModel model, final Type type, final double lowerBound, final double upperBound, final String name, boolean isInteger) {
		assert type == Type.INTEGER || !isInteger : "Variable constructor can only be used for CONTINUOUS variable types, NOT " + type;
		this.name = name;
		this.type = type;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.solverType = SolverType.GUROBI;
		this.orToolsVar = null;
		GRBVar tempGurobiVar = null;
		try {
			tempGurobiVar = model.addVar(lowerBound, upperBound, 0.0, isInteger ? GRB.INTEGER : GRB.CONTINUOUS, name);
		} catch (GRBException e) {
			logger.error("Error code: " + e.getErrorCode() + ". " + e.getMessage());
			throw new Error("Error initializing variable '" + name + "'");
		}
		this.gurobiVar = tempGurobiVar;
		logger.debug("Created variable '" + name + "'");
	}

	/**
	 * Constructor - BINARY variable case (only for Gurobi model creation)
	 */
	public Variable(final GRBModel model, final Type type, final String name) {
		assert type == Type.BINARY : "Variable constructor can only be used for CONTINUOUS variable types, NOT " + type;
		this.name = name;
		this.type = type;
		this.lowerBound = 0;
		this.upperBound = 1;
		this.solverType = SolverType.GUROBI;
		this.orToolsVar = null;
		GRBVar tempGurobiVar = null;
		try {
			tempGurobiVar = model.addVar(0.0, 1.0, 0.0, GRB.BINARY, name);
		} catch (GRBException e) {
			logger.error("Error code: " + e.getErrorCode() + ". " + e.getMessage());
			throw new Error("Error initializing variable '" + name + "'");
		}
		this.gurobiVar = tempGurobiVar;
		logger.debug("Created variable '" + name + "'");
	}

	public double getLowerBound() {
		return this.lowerBound;
	}

	public double getUpperBound() {
		return this.upperBound;
	}

	public MPVariable getOrToolsVar() {
		return this.orToolsVar;
	}

	public GRBVar getGurobiVar() {
		return this.gurobiVar;
	}

	public String getName() {
		return name;
	}

	/**
	 * Set variable value temporarily
	 *
	 * @param tempValue Temporary value
	 */
	public void setValue(double tempValue) {
		// Nothing in this class clears the value, so once set, getValue never returns the solver's
		// solution again for this object.
		this.value = tempValue;

	}

	/**
	 * If value was not set, return the best value of variable in the problem.
	 * Otherwise, return the temporary value
	 *
	 * @return Double variable's value
	 */
	public Double getValue() {
		if (this.value == null) {
			return this.getOptValue();
		}
		return this.value;
	}

	/**
	 * Return the best value of variable in the problem
	 *
	 * @return Double best variable's value
	 */
	public double getOptValue() {
		switch (this.solverType) {
		case OR_TOOLS -> {
			// Only meaningful after the solver has run. Gurobi's X attribute raises GRBException
			// when no solution exists, and that is turned into an Error below.
			return this.orToolsVar.solutionValue();
		}
		case GUROBI -> {
			try {
				return this.gurobiVar.get(GRB.DoubleAttr.X);
			} catch (GRBException e) {
				e.printStackTrace();
				throw new Error("Cannot get optimal value for gurobi variable '" + this.name + "'");
			}
		}
		// Only reachable if a solver type gains no case here.
		default -> throw new Error("Variable '" + this.name + "' has no value set to retrieve");
		}
	}

	/**
	 * Update the lower bound of a variable
	 *
	 * @param lowerBound Lower bound to be changed to
	 */
	public void updateLowerBound(double lowerBound) {
		this.lowerBound = lowerBound;
		switch (this.solverType) {
		// The stored upper bound is passed unchanged, because OR-Tools only offers a setter for
		// both bounds together.
		case OR_TOOLS -> this.orToolsVar.setBounds(this.lowerBound, this.upperBound);
		case GUROBI -> {
			try {
				// Both bounds are written from the stored fields. Gurobi applies attribute changes
				// at its next model update or optimize.
				this.gurobiVar.set(GRB.DoubleAttr.LB, lowerBound);
				this.gurobiVar.set(GRB.DoubleAttr.UB, upperBound);
			} catch (GRBException e) {
				e.printStackTrace();
			}
		}
		default -> throw new Error("Couldn't update variable (" + this.name + ") bounds");
		}
		// Rounded to one decimal for the log only, so 0.04 shows as 0.0.
		logger.debug("Updated variable (ID" + this.name + ") to [" + DoubleRounder.round(lowerBound, 1) + ", " + DoubleRounder.round(this.upperBound, 1) + "]");
	}

	/**
	 * Update the upper bound of a variable
	 *
	 * @param upperBound Upper bound to be changed to
	 */
	public void updateUpperBound(double upperBound) {
		this.upperBound = upperBound;
		switch (this.solverType) {
		case OR_TOOLS -> this.orToolsVar.setBounds(this.lowerBound, upperBound);
		case GUROBI -> {
			try {
				this.gurobiVar.set(GRB.DoubleAttr.LB, lowerBound);
				this.gurobiVar.set(GRB.DoubleAttr.UB, upperBound);
			} catch (GRBException e) {
				e.printStackTrace();
			}
		}
		default -> throw new Error("Couldn't update variable (" + this.name + ") bounds");
		}
		logger.debug("Updated variable (ID" + this.name + ") to [" + DoubleRounder.round(lowerBound, 1) + ", " + DoubleRounder.round(upperBound, 1) + "]");
	}

	/**
	 * Update the bounds of a variable
	 *
	 * @param lowerBound Lower bound to be changed to
	 * @param upperBound Upper bound to be changed to
	 */
	public void updateBounds(double lowerBound, double upperBound) {
		// Lower goes first, so moving from [0, 5] to [10, 20] briefly hands the solver [10, 5]
		// before the second call sets [10, 20].
		updateLowerBound(lowerBound);
		updateUpperBound(upperBound);
	}
}
