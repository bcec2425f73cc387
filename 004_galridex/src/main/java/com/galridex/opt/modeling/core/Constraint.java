package com.galridex.opt.modeling.core;

import com.google.ortools.linearsolver.MPConstraint;
import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPVariable;
import com.galridex.util.Utilities;

import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.decimal4j.util.DoubleRounder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A linear constraint of the form:<br/>
 * <i>lowerBound &le; (a<sub>1</sub>*x<sub>1</sub> + a<sub>2</sub>*x<sub>2</sub> + ... + a<sub>n</sub>*x<sub>n</sub>) &le; upperBound</i>
 */
public class Constraint {
    /**
     * Each Constraint's name.
     */
    private final String name;
    /**
     * The lower bound for this constraint.
     */
    private double lowerBound;
    /**
     * The upper bound for this constraint.
     */
    private double upperBound;
    /**
     * Each constraint's set of variables.<br/>
     * A map containing name and variable.
     */
    private final Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
    /**
     * Each constraint's set of coefficients for their variables.<br/>
     * A map containing name and coefficient.
     */
    private final Map<String, Double> coefficients = new LinkedHashMap<String, Double>();
    /**
     * Reference of the problem model.<br/>
     * In case of using Gurobi as solving engine.
     */
    private final GRBModel model;
    /**
     * Reference of the OR-Tools solver.<br/>
     * Only used in the case of employing OR-Tools as solving engine.
     */
    private final MPSolver solver;
    /**
     * The Google's OR-Tools way to add a linear constraint.<br/>
     * Only used in the case of employing OR-Tools as solving engine.
     */
    private final MPConstraint orToolsConstr;
    /**
     * The Gurobi's way to add a linear constraint to the model.
     */
    private final GRBLinExpr gurobiConstr;
    /**
     * The solving engine that must be used for creating and/or updating the constraints
     */
    public final SolverType solverType;
    /**
     * Indicates that this constraint has been consolidated to the underlying solver.<br/>
     * Used in the case of Gurobi, which necessitates the explicit creation of a consolidation
     * operation.
     */
    private boolean committed = false;
    /**
     * Logger for this class.
     */
    public final static Logger logger = LoggerFactory.getLogger(Constraint.class);

    /**
     * Constructor for the case a Google OR-Tools solver.
     * @param solver Google OR-Tools solver object
     * @param lowerBound Lower bound
     * @param upperBound Upper bound
     * @param name Constraint name
     */
    public Constraint(MPSolver solver, double lowerBound, double upperBound, String name) {
        // The OR-Tools constraint is registered in the solver right away with these bounds, so no
        // commit() is needed for it to take effect.
        this.name = name;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // Solver type
        this.solver = solver;
        model = null;
        solverType = SolverType.OR_TOOLS;
        // OR-Tools properties
        orToolsConstr = solver.makeConstraint(lowerBound, upperBound, name);
        // Gurobi properties
        gurobiConstr = null;
        logger.debug("Created constraint '" + name + "'");
    }

    /**
     * Constructor for the case a Gurobi solver.
     * @param model Gurobi model object
     * @param lowerBound Lower bound
     * @param upperBound Upper bound
     * @param name Constraint name
     */
    public Constraint(GRBModel model, double lowerBound, double upperBound, String name) {
        // Only a local expression is built; nothing reaches the Gurobi model until commit() adds
        // it with the bounds held at that moment.
        this.name = name;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // Solver type
        solver = null;
        this.model = model;
        solverType = SolverType.GUROBI;
        // OR-Tools properties
        orToolsConstr = null;
        // Gurobi properties
        gurobiConstr = new GRBLinExpr();
        logger.debug("Created constraint '" + name + "'");
    }

    /* Getter methods */

    /**
     * Retrieves this constraint's name.
     * @return This constraint's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Adds a variable to this constraint with the designated coefficient.
     * @param variable Variable object to be associated to the constraint.
     * @param coefficient The variable's coefficient.
     */
    public void setCoefficient(Variable variable, double coefficient) {
        logger.debug("Setting constraint '" + name + "' coefficient " + coefficient + " for variable '" + variable.getName() + "'");
        // Keyed by variable name, so repeating a variable overwrites its map entries. OR-Tools
        // setCoefficient also replaces, but Gurobi addTerm appends, so the expression then holds
        // both terms.
        variables.put(variable.getName(), variable);
        coefficients.put(variable.getName(), coefficient);
        switch (solverType) {
            case OR_TOOLS:
                MPVariable orToolsVar = variable.getOrToolsVar();
                orToolsConstr.setCoefficient(orToolsVar, coefficient);
                break;
            case GUROBI:
                GRBVar gurobiVar = variable.getGurobiVar();
                gurobiConstr.addTerm(coefficient, gurobiVar);
                break;
            default:
                // Reached only for a SolverType with no branch above.
                throw new Error("Couldn't set coefficient for variable'" + variable.toString() + "'");
        }
    }

    /**
     * Alters the lower and upper bounds for this constraint.
     * @param lowerBound New lower bound for this constraint.
     * @param upperBound New upper bound for this constraint.
     */
    public void updateBounds(double lowerBound, double upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        switch (solverType) {
            case OR_TOOLS:
                orToolsConstr.setBounds(lowerBound, upperBound);
                break;
            // Gurobi only keeps the new bounds in the fields; they apply at the next commit().
            // Rows already committed keep their old bounds.
            case GUROBI:
                break;
            default:
                throw new Error("Couldn't update constraint (" + name + ") bounds");
        }
        // Logged bounds are rounded to one decimal; the stored values are not.
        logger.debug("Updated constraint (ID" + name + ") to [" + DoubleRounder.round(lowerBound, 1) + ", " + DoubleRounder.round(upperBound, 1) + "]");
    }

    /**
     * Commits the constraint structure to the underlying solver.<br/>
     * Currently, only applicable for specific solving engines, such as Gurobi
     */
    public void commit() {
        logger.debug("Consolidating constraint '" + name + "'");
        switch (solverType) {
            case GUROBI:
                try {
                    // Gurobi's '>' and '<' senses mean greater-or-equal and less-or-equal. The
                    // range becomes two rows with the same name. The committed flag is not
                    // checked, so each call adds both rows again.
                    model.addConstr(gurobiConstr, '>', lowerBound, name);
                    model.addConstr(gurobiConstr, '<', upperBound, name);
                } catch (GRBException e) {
                    // A Gurobi failure is printed and rethrown as an Error, which ends the build
                    // rather than skipping this constraint.
                    e.printStackTrace();
                    throw new Error("Couldn't add constraint '" + name + "' for Gurobi-based problem");
                }
                break;
            // OR-Tools constraints are already in the solver, so only the flag is set.
            default:
        }
        committed = true;
    }

    /**
     * Displays the constraint in a textual format.<br/>
     * The first line shows the constraint formula with its coefficients and current variable values. The second
     * line shows the bounds and the aggregated value of the current solution for this specific constraint.<br/>
     * Format is:<br/>
     * [0.00 &le; -1.00&sdot;2.00 + 0.33&sdot;3.00 &le; 14.00]<br/>
     * [0.00 &le; -1.01 &le; 14.00]
     *
     * @param variables The set of variables for a specific constraints
     * @param coefficients The coefficients for each variable in this constraint
     */
    public void describe(Map<String, Variable> variables, Map<String, Double> coefficients) {
        var lowerBoundFormatted = DoubleRounder.round(lowerBound, 2) + " \u2264 ";
        var upperBoundFormatted = " \u2264 " + DoubleRounder.round(upperBound, 2);
        var constEvaluatedStr = coefficients.entrySet().stream()
                .map(entry -> {
                    var coeffRounded = Utilities.formatNegNumber(entry.getValue(), 2);
                    // Every coefficient key must have a matching variable or this throws; the maps
                    // from describe() always match because setCoefficient fills both.
                    var value = Utilities.formatNegNumber(variables.get(entry.getKey()).getValue(), 2);
                    return coeffRounded + "\u22c5" + value;
                })
                .collect(Collectors.joining(" + ", lowerBoundFormatted, upperBoundFormatted));
        // Sum of coefficient times current value, e.g. -1.00*2.00 + 0.33*3.00 = -1.01.
        var aggValue =
                coefficients.entrySet().stream().mapToDouble(entry -> entry.getValue() * variables.get(entry.getKey()).getValue()).sum();
        var aggValueStr = lowerBoundFormatted + DoubleRounder.round(aggValue, 2) + upperBoundFormatted;

        // Compared unrounded and without tolerance, so a violation of 1e-9 reports FAILED even
        // though the rounded line looks within bounds.
        var consRespected = aggValue >= lowerBound && aggValue <= upperBound;
        String consRespectMsg = consRespected ? "(OK!)" : "(FAILED!)";

        logger.info("Constraint '" + this.getName() + "' -> " + consRespectMsg + ":\n"  +
                "\t[" + constEvaluatedStr + "]" + "\n" +
                "\t[" + aggValueStr + "]"
        );
    }

    /**
     * Describes the constraint rules and solution as textual format.<br/>
     * Convenient method when outputting.
     */
    public void describe() {
        describe(variables, coefficients);
    }

    /**
     * Returns the live map; edits here change describe() output but never the solver.
     */
    public Map<String, Variable> getVariables() {
        return variables;
    }

    public Map<String, Double> getCoefficients() {
        return coefficients;
    }
}
