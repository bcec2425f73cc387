/*
 * Wraps either Google OR-Tools or Gurobi behind one modelling API. A Builder gathers the solver
 * choice, thread count, timeout, MIP gap and hint setting, and the private constructor creates one
 * backend (an MPSolver, or a GRBEnv plus GRBModel) and applies those settings to it. Variables and
 * constraints are created through that backend and recorded in insertion-ordered maps keyed by a
 * sanitised name, so lookups by name pass through the same processName step. Helper methods build
 * linearised products, max expressions and nested max terms from these primitives with a big-M
 * constant of 10^6. solve() exports the model under outputs/, runs the backend, maps its status to
 * OptResultStatus and writes solution files; dispose() releases the native objects afterwards.
 */
package com.galridex.opt.modeling.core;

import com.miremex.engine.Pair;
import com.google.ortools.Loader;
import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPSolverParameters;
import com.google.ortools.linearsolver.MPVariable;
import com.galridex.opt.modeling.quadratic.LinearRelaxation;
import com.galridex.opt.modeling.quadratic.LinearRelaxationDetails;
import com.galridex.opt.modeling.quadratic.PiecewiseRelaxationScheme;
import com.galridex.util.Utilities;

import gurobi.GRB;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelSolver {

    // solver type
    public final SolverType solverType; // solver type

    // model name
    private final String name;

    /**
     * Collects settings before the solver exists, because the constructor makes every setting
     * final. Some setters check earlier choices, so call order matters: setSolverType must come
     * before setOrToolsProbType or setGurobiLogFileLocation, and setTimeoutInMinutes must not
     * follow disableTimeout.
     */
    public static class Builder {
        private final String name;

        /**
         * OR-Tools is the default, so setOrToolsProbType works without calling setSolverType,
         * while Gurobi has to be selected explicitly.
         */
        private SolverType solverType = SolverType.OR_TOOLS; // default solver is Google OR-Tools
        /**
         * Null means no type was chosen; build() replaces it with SCIP when the backend is
         * OR-Tools.
         */
        private MPSolver.OptimizationProblemType orToolsProbType = null;

        /**
         * Read only when the Gurobi backend opens its GRBEnv; the path is relative to the working
         * directory.
         */
        private String gurobiLogFile = "outputs/gurobi.log";

        /**
         * Defaults to the processor count the JVM reports; the constructor hands it to the solver
         * only in its OR-Tools branch.
         */
        private int numThreads = Runtime.getRuntime().availableProcessors();
        private boolean applyTimeout = true;
        /**
         * With the default of 2 minutes the constructor sets an OR-Tools limit of 120000 ms or a
         * Gurobi TimeLimit of 120 s.
         */
        private long timeoutMinutes = 2;
        private double relativeMIP_Gap = 1e-3; // by default is 0.001 (0.1%)

        /**
         * When true, solve() on OR-Tools seeds the search from outputs/solution.csv if that file
         * exists.
         */
        private boolean loadSolutionHint = false;

        public Builder(String name) {
            this.name = name;
            // Loads the OR-Tools native libraries before any MPSolver can be created; build() may
            // call it again for the default OR-Tools case.
            Loader.loadNativeLibraries();
        }

        public Builder setSolverType(SolverType solverType) {
            this.solverType = solverType;
            return this;
        }

        public Builder setOrToolsProbType(MPSolver.OptimizationProblemType orToolsProbType) {
            // Throws unless OR-Tools is the current choice, so selecting Gurobi and then setting a
            // problem type fails at once.
            if (this.solverType == null || this.solverType != SolverType.OR_TOOLS){
                throw new Error("Solver type must be set first to use Google OR-Tools");
            }

            this.orToolsProbType = orToolsProbType;
            return this;
        }

        public Builder setGurobiLogFileLocation(String gurobiLogFile) {
            // Because the default is OR-Tools, this throws unless setSolverType(GUROBI) has
            // already been called.
            if (this.solverType == null || this.solverType != SolverType.GUROBI){
                throw new Error("Solver type must be set first to use Gurobi");
            }

            this.gurobiLogFile = gurobiLogFile;
            return this;
        }

        public Builder setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Builder enableTimeout() {
            this.applyTimeout = true;
            return this;
        }

        public Builder disableTimeout() {
            this.applyTimeout = false;
            return this;
        }

        public Builder setTimeoutInMinutes(long timeoutMinutes) {
            // A timeout can only be changed while timeouts are enabled; after disableTimeout this
            // throws until enableTimeout is called again.
            if (this.applyTimeout) {
                this.timeoutMinutes = timeoutMinutes;
            } else {
                throw new Error("To set a time out, you must enable timeout first by calling 'enableTimeout'");
            }

            return this;
        }

        public Builder setRelativeMIP_Gap(double relativeMIP_Gap) {
            this.relativeMIP_Gap = relativeMIP_Gap;
            return this;
        }

        public Builder loadSolutionHint() {
            this.loadSolutionHint = true;
            return this;
        }

        /**
         * Lets callers pass the flag from configuration; the no-argument overload only ever
         * switches it on.
         */
        public Builder loadSolutionHint(boolean loadSolutionHint) {
            this.loadSolutionHint = loadSolutionHint;
            return this;
        }

        public ModelSolver build() {
            // Fills in SCIP as the OR-Tools problem type when none was given; under Gurobi the
            // type stays null and the constructor drops it.
            if (this.orToolsProbType == null && this.solverType == SolverType.OR_TOOLS) {
                this.orToolsProbType = MPSolver.OptimizationProblemType.SCIP_MIXED_INTEGER_PROGRAMMING;
                Loader.loadNativeLibraries();
            }

            return new ModelSolver(this);
        }
    }

    // decision variables
    private final Map<String, Variable> variables = new LinkedHashMap<>();

    // constraints
    private final Map<String, Constraint> constraints = new LinkedHashMap<>();

    // objective function
    private ObjectiveFunction objectiveFunction;

    // optimization solution status
    private OptResultStatus resultStatus = OptResultStatus.UNRESOLVED;

    // Solver types
    // Google OR Tools
    private final MPSolver orToolsSolver;
    /**
     * Holds the relative MIP gap; it takes effect because solve() passes these parameters to
     * MPSolver.solve.
     */
    private final MPSolverParameters orToolsSolverParams = new MPSolverParameters();
    /**
     * Null under Gurobi; under OR-Tools it is the type chosen in the Builder, SCIP by default.
     */
    private final MPSolver.OptimizationProblemType orToolsProbType;

    // Gurobi
    private final GRBEnv gurobiEnv;
    /**
     * The Gurobi handles are null under OR-Tools and orToolsSolver is null under Gurobi, so each
     * method switches on solverType before touching a backend.
     */
    private final GRBModel gurobiModel;
    private final String gurobiLogFile;

    // other solver settings
    private final int numThreads;
    private final boolean applyTimeout;
    private final long timeoutMinutes;
    private final double relativeMIP_Gap;

    private final boolean loadSolutionHint;

    public static final Logger logger = LoggerFactory.getLogger(ModelSolver.class);

    /**
     * Copies the Builder settings, then creates and configures only the backend that matches
     * solverType.
     */
    private ModelSolver(Builder builder) {
        this.name = builder.name;
        this.solverType = builder.solverType;
        this.relativeMIP_Gap = builder.relativeMIP_Gap;

        this.numThreads = builder.numThreads;
        this.applyTimeout = builder.applyTimeout;
        this.timeoutMinutes = builder.timeoutMinutes;

        this.loadSolutionHint = builder.loadSolutionHint;

        this.gurobiLogFile = builder.gurobiLogFile;

        this.orToolsProbType = (this.solverType == SolverType.GUROBI) ? null : builder.orToolsProbType;

        // The MPSolver is created before the switch because the OR-Tools branch below configures
        // it; under Gurobi it stays null.
        this.orToolsSolver = (this.solverType == SolverType.GUROBI)
                ? null
                : new MPSolver(this.name, this.orToolsProbType);

        // Locals let both final Gurobi fields be assigned exactly once after the switch, with null
        // left in place for OR-Tools.
        GRBEnv tempGurobiEnv = null;
        GRBModel tempGurobiModel = null;

        switch (this.solverType) {
            case OR_TOOLS:
                // optimization model settings of Google OR tools
                this.orToolsSolver.setNumThreads(this.numThreads);
                this.orToolsSolverParams.setDoubleParam(MPSolverParameters.DoubleParam.RELATIVE_MIP_GAP, this.relativeMIP_Gap);
                if (this.applyTimeout) {
                    // setTimeLimit takes milliseconds, so 2 minutes becomes 120000.
                    this.orToolsSolver.setTimeLimit(TimeUnit.MINUTES.toMillis(this.timeoutMinutes));
                    logger.info("Optimization solution search will timeout at " + this.timeoutMinutes + " minute(s)");
                }

                break;
            case GUROBI:
                try {
                    // The GRBEnv is opened with the log-file path and the model is created inside
                    // it; a GRBException at any of these steps is logged and rethrown as an Error,
                    // so no ModelSolver is returned without its backend.
                    tempGurobiEnv = new GRBEnv(gurobiLogFile);
                    tempGurobiModel = new GRBModel(tempGurobiEnv);
                    tempGurobiModel.set(GRB.DoubleParam.MIPGap, this.relativeMIP_Gap);

                    if (this.applyTimeout) {
                        // Gurobi's TimeLimit is in seconds, so 2 minutes becomes 120.
                        tempGurobiModel.set(GRB.DoubleParam.TimeLimit, TimeUnit.MINUTES.toSeconds(this.timeoutMinutes));
                        logger.info("Optimization solution search will timeout at " + this.timeoutMinutes + " minute(s)");
                    }
                } catch (GRBException e) {
                    logger.error("Error code: " + e.getErrorCode() + ". " + e.getMessage());
                    throw new Error("Couldn't initialise model '" + this.name + "'. " + "Error code: " + e.getErrorCode() + ". " + e.getMessage());
                }

                break;
            default:
                // Reached only for a SolverType constant other than the two handled here.
                throw new Error("Couldn't create a model solver. Unknown solver type '" + this.solverType + "'");
        }

        this.gurobiEnv = tempGurobiEnv;
        this.gurobiModel = tempGurobiModel;

        logger.info("Model (solver: " + solverType.getName() + ") has been initialized for problem '" + this.name + "'");
    }

    // create an empty optimization model solver
    public static ModelSolver create(SolverType solverType, String name) {
        // Leaves every other setting at its Builder default: all processors, a 2-minute timeout, a
        // 0.1% gap and no hint; for OR-Tools this means SCIP.
        return new Builder(name).setSolverType(solverType).build();
    }

    // get model name
    public String getName() {
        return this.name;
    }

    // get solver type (e.g. Gurobi, Google OR Tools, Etc.)
    public SolverType getSolverType() {
        return this.solverType;
    }

    // add a decision variable that have no integer restriction
    public Variable addNumVariable(double lowerBound, double upperBound, String name) {
        // The name is sanitised first, so the map key and the backend name both carry underscores
        // in place of the characters processName replaces.
        String processedName = processName(name);

        switch (this.solverType) {
            case OR_TOOLS -> {
                Variable orToolsVar = new Variable(this.orToolsSolver, Variable.Type.CONTINUOUS, lowerBound, upperBound, processedName);
                assert (!this.variables.containsKey(orToolsVar)) : "Variable '" + orToolsVar.getName() + "' has already been added";

                // Keyed by the variable's own name; a later variable with the same key replaces
                // this map entry, so getVariable and numVariables then see only the newer one.
                this.variables.put(orToolsVar.getName(), orToolsVar);
                return orToolsVar;
            }
            case GUROBI -> {
                Variable gurobiVar = new Variable(this.gurobiModel, Variable.Type.CONTINUOUS, lowerBound, upperBound, processedName);
                assert (!this.variables.containsKey(gurobiVar)) : "Variable '" + gurobiVar.getName() + "' has already been added";

                this.variables.put(gurobiVar.getName(), gurobiVar);
                return gurobiVar;
            }
            default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
        }
    }

    // add a decision variable that has integer restriction
    public Variable addIntVariable(double lowerBound, double upperBound, String name) {
        String processedName = processName(name);

        // Same flow as addNumVariable, except the backend variable is created with INTEGER type
        // inside the caller's double bounds.
        switch (this.solverType) {
            case OR_TOOLS -> {
                Variable orToolsVar = new Variable(this.orToolsSolver, Variable.Type.INTEGER, lowerBound, upperBound, processedName);
                assert (!this.variables.containsKey(orToolsVar)) : "Variable '" + orToolsVar.getName() + "' has already been added";

                this.variables.put(orToolsVar.getName(), orToolsVar);
                return orToolsVar;
            }
            case GUROBI -> {
                Variable gurobiVar = new Variable(this.gurobiModel, Variable.Type.INTEGER, lowerBound, upperBound, processedName);
                assert (!this.variables.containsKey(gurobiVar)) : "Variable '" + gurobiVar.getName() + "' has already been added";

                this.variables.put(gurobiVar.getName(), gurobiVar);
                return gurobiVar;
            }
            default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
        }
    }

    // add a decision variable that has 0-1 restriction
    public Variable addBoolVariable(String name) {
        String processedName = processName(name);

        // Binary variables take no bounds here; the Variable constructor for BINARY receives only
        // the backend and the name.
        switch (this.solverType) {
            case OR_TOOLS -> {
                Variable orToolsVar = new Variable(this.orToolsSolver, Variable.Type.BINARY, processedName);
                assert (!this.variables.containsKey(orToolsVar)) : "Variable '" + orToolsVar.getName() + "' has already been added";

                this.variables.put(orToolsVar.getName(), orToolsVar);
                return orToolsVar;
            }
            case GUROBI -> {
                Variable gurobiVar = new Variable(this.gurobiModel, Variable.Type.BINARY, processedName);
                assert (!this.variables.containsKey(gurobiVar)) : "Variable '" + gurobiVar.getName() + "' has already been added";

                this.variables.put(gurobiVar.getName(), gurobiVar);
                return gurobiVar;
            }
            default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
        }
    }

    // create a binary expression, e.g. z = x . y
    public Variable addBinaryTerm(Variable x, Variable y, String name, PiecewiseRelaxationScheme scheme) {
        // Returns a new variable z that stands for the product x·y in the model.
        String processedName = processName(name);

        // The dedicated big-M linearisation applies only when one side is BINARY and the other is
        // CONTINUOUS with lower bound at least 0; a binary x with y in [0, 50] goes there, while
        // an INTEGER y or a y in [-5, 5] falls to the general case.
        if (x.type == Variable.Type.BINARY && y.type == Variable.Type.CONTINUOUS && y.getLowerBound() >= 0) {
            // case where only 1 variable is binary and the domain is non-negative continuous
            return linearizeProdBinaryByNonNegContVar(x, y, processedName);
        } else if (y.type == Variable.Type.BINARY && x.type == Variable.Type.CONTINUOUS && x.getLowerBound() >= 0) {
            // case where only 1 variable is binary and the domain is non-negative continuous
            return linearizeProdBinaryByNonNegContVar(y, x, processedName);
        } else {
            // general case for all other variable combinations

            switch (this.solverType) {
                case OR_TOOLS -> {
                    // OR-Tools general case: the scheme and both variables with their bounds go
                    // into a LinearRelaxationDetails builder, and the relaxation it yields is
                    // applied with this solver and the processed name; the scheme is read only on
                    // this path.
                    LinearRelaxationDetails.Builder lrDetailsBuilder = new LinearRelaxationDetails.Builder(scheme);
                    lrDetailsBuilder.setVariableX(x);
                    lrDetailsBuilder.setBoundX(x.getLowerBound(), x.getUpperBound());

                    lrDetailsBuilder.setVariableY(y);
                    lrDetailsBuilder.setBoundY(y.getLowerBound(), y.getUpperBound());

                    LinearRelaxation linearRelaxDetails = LinearRelaxationDetails.get(lrDetailsBuilder);

                    return linearRelaxDetails.applyLinearRelaxation(this, processedName);
                }
                case GUROBI -> {
                    // Gurobi general case ignores the scheme and treats y as the binary side with
                    // big M = 10^6: y = 0 gives z ≤ 0, which with z ≥ 0 forces z = 0; y = 1 gives
                    // x ≤ z ≤ x, so z = x as long as x stays within 10^6.
                    double infinity = Double.POSITIVE_INFINITY;

                    Variable auxiliaryZ = this.addNumVariable(0, infinity, processedName);

                    // Encodes z − 10^6·y ≤ 0.
                    Constraint cons1 = this.addConstraint(-infinity, 0, name + "_Z<=yM");
                    cons1.setCoefficient(auxiliaryZ, 1);
                    cons1.setCoefficient(y, -1E06); // 10^6 is set as an alternative of big M

                    // The constant sits on the bound side: z − x − 10^6·y ≥ −10^6 is z ≥ x − (1 −
                    // y)·10^6.
                    Constraint cons2 = this.addConstraint(-1E06, infinity, name + "_Z>=x-(1-y)M");
                    cons2.setCoefficient(auxiliaryZ, 1);
                    cons2.setCoefficient(x, -1);
                    cons2.setCoefficient(y, -1E06);

                    // z − x ≤ 0 caps z by x.
                    Constraint cons3 = this.addConstraint(-infinity, 0, name + "_Z<=x");
                    cons3.setCoefficient(auxiliaryZ, 1);
                    cons3.setCoefficient(x, -1);

                    return auxiliaryZ;
                }
                default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
            }
        }
    }

    // add a binary term with default scheme: BIG M
    public Variable addBinaryTerm(Variable x, Variable y, String name) {
        // Defaults the scheme to BIG_M, which only the OR-Tools general path reads.
        return addBinaryTerm(x, y, name, PiecewiseRelaxationScheme.BIG_M);
    }

    // helper method to model product of a binary variable and non-negative continuous variable by linearization
    private Variable linearizeProdBinaryByNonNegContVar(Variable binaryVar, Variable nonNegContVar, String name) {
        // The caller has already processed the name; processing it again leaves it unchanged,
        // since underscores are never replaced.
        String processedName = processName(name);

        // declare new auxiliary z variable (0 <= z <= +inf)
        Variable z = addNumVariable(0, Double.POSITIVE_INFINITY, processedName + "_Z_PROD_BIN_BY_NON_NEG_VAR");

        // add constraint z <= x*M where M is big
        Constraint zXM = addConstraint(Double.NEGATIVE_INFINITY, 0, processedName + "_ZMX_PROD_BIN_BY_NON_NEG_VAR");
        // With binary x = 0 this forces z ≤ 0 and, with the lower bound 0, z = 0; with x = 1 it
        // only leaves z ≤ 10^6.
        zXM.setCoefficient(z, 1);
        zXM.setCoefficient(binaryVar, -1E06); // 10^6 is set as an alternative of big M

        // add constraint z <= y
        Constraint zy = addConstraint(Double.NEGATIVE_INFINITY, 0, processedName + "_ZY_PROD_BIN_BY_NON_NEG_VAR");
        zy.setCoefficient(z, 1);
        zy.setCoefficient(nonNegContVar, -1);

        // add constraint z >= y - (1 - x)*M
        Constraint zy1MinusXM = addConstraint(-1E06, Double.POSITIVE_INFINITY, processedName + "_ZY1MINUSXM_PROD_BIN_BY_NON_NEG_VAR");
        // The bound −10^6 carries the constant: z − y − 10^6·x ≥ −10^6. With x = 1 this is z ≥ y,
        // which together with z ≤ y gives z = y; with x = 0 it becomes z ≥ y − 10^6, slack while y
        // ≤ 10^6.
        zy1MinusXM.setCoefficient(z, 1);
        zy1MinusXM.setCoefficient(nonNegContVar, -1);
        zy1MinusXM.setCoefficient(binaryVar, -1E06);

        return z;
    }

    // get a decision variable by name
    public Variable getVariable(String name) {
        // Looks up by the processed name so callers can pass the same raw name used at creation;
        // an unknown name logs a warning and returns null rather than throwing.
        String processedName = processName(name);

        if (!this.variables.containsKey(processedName)) {
            logger.warn("Variable '" + processedName + "' doesn't exist in optimization model");
            return null;
        } else {
            return this.variables.get(processedName);
        }
    }

    // get all decision variables
    public List<Variable> getAllVariables() {
        // Returns a new list in creation order, since the registry is a LinkedHashMap; changing
        // the list does not change the registry.
        return new ArrayList<>(this.variables.values());
    }

    // get number of decision variables in the model
    public int numVariables() {
        // Counts distinct processed names in the registry, including auxiliary variables added by
        // the helper methods.
        return this.variables.size();
    }

    // add a constraint
    public Constraint addConstraint(double lowerBound, double upperBound, String name) {
        // Creates a constraint bounded by lowerBound and upperBound; callers then add terms with
        // setCoefficient, as the helpers here do, and an infinite bound leaves that side open.
        String processedName = processName(name);

        switch (solverType) {
            case OR_TOOLS -> {
                Constraint orConstraint = new Constraint(this.orToolsSolver, lowerBound, upperBound, processedName);
                assert (!this.constraints.containsKey(orConstraint)) : "Constraint '" + orConstraint.getName() + "' has already been added";

                this.constraints.put(orConstraint.getName(), orConstraint);
                return orConstraint;
            }
            case GUROBI -> {
                Constraint gurobiConstraint = new Constraint(this.gurobiModel, lowerBound, upperBound, processedName);
                assert (!this.constraints.containsKey(gurobiConstraint)) : "Constraint '" + gurobiConstraint.getName() + "' has already been added";

                this.constraints.put(gurobiConstraint.getName(), gurobiConstraint);
                return gurobiConstraint;
            }
            default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
        }
    }

    // get number of constraints
    public int numConstraints() {
        return this.constraints.size();
    }

    // add objective function
    public ObjectiveFunction objective() {
        // Each call creates a fresh ObjectiveFunction on the backend and replaces the stored one,
        // so callers should call it once and keep the returned object; solve() and
        // describeOptResult() read the stored one.
        switch (this.solverType) {
            case OR_TOOLS -> {
                this.objectiveFunction = new ObjectiveFunction(this.orToolsSolver);
                return this.objectiveFunction;
            }
            case GUROBI -> {
                this.objectiveFunction = new ObjectiveFunction(this.gurobiModel);
                return this.objectiveFunction;
            }
            default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
        }
    }

    // get objective function
    public ObjectiveFunction getObjective() {
        // Null until objective() has been called.
        return this.objectiveFunction;
    }

    // solve the optimization problem
    public OptResultStatus solve() {
        switch (this.solverType) {
            case OR_TOOLS -> {
                try {
                    // Both exports go to fixed paths under outputs/; an IOException is printed and
                    // solving continues without the files.
                    FileUtils.writeStringToFile(new File("outputs/modelORtools.mps"), this.orToolsSolver.exportModelAsMpsFormat());
                    FileUtils.writeStringToFile(new File("outputs/modelORtools.lp"), this.orToolsSolver.exportModelAsLpFormat());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (this.loadSolutionHint) {
                    // The hint is applied only when the flag is set and a file from an earlier run
                    // exists; solve() writes that file after an OPTIMAL result, so repeated solves
                    // can warm-start from the last optimum.
                    if (Utilities.fileExists("outputs/solution.csv")) {
                        Map<Variable, Double> solutionMap = Utilities.loadSolutionFromFile("outputs/solution.csv", this);

                        // Variables and values come from the same map in two separate streams,
                        // which keeps them paired because a map's keySet and values iterate in
                        // matching order.
                        MPVariable[] mpVariables = solutionMap.keySet().stream()
                                        .map(variable -> variable.getOrToolsVar())
                                        .toArray(MPVariable[]::new);
                        double[] values = solutionMap.values().stream()
                                        .mapToDouble(value -> value)
                                        .toArray();

                        this.orToolsSolver.setHint(mpVariables, values);
                    }
                }

                // The parameters object carries the relative MIP gap set in the constructor.
                MPSolver.ResultStatus orResultStatus = this.orToolsSolver.solve(this.orToolsSolverParams);

                switch (orResultStatus) {
                    // Only an OPTIMAL result is saved as outputs/solution.csv; FEASIBLE and
                    // INFEASIBLE return without writing it.
                    case OPTIMAL -> {
                        this.resultStatus = OptResultStatus.OPTIMAL;
                        Utilities.saveSolutionToFile("outputs/solution.csv", this);
                        return this.resultStatus;
                    }
                    case FEASIBLE -> {
                        this.resultStatus = OptResultStatus.FEASIBLE;
                        return this.resultStatus;
                    }
                    case INFEASIBLE -> {
                        this.resultStatus = OptResultStatus.INFEASIBLE;
                        return this.resultStatus;
                    }
                    // Any other OR-Tools status, such as UNBOUNDED, ABNORMAL or NOT_SOLVED, raises
                    // an Error and leaves resultStatus at its previous value.
                    default -> throw new Error("OR Tools solver returned custom status '" + orResultStatus + "'");
                }
            }
            case GUROBI -> {
                // Every recorded constraint is committed before the objective is set and the model
                // exported; objective() must have been called first, since the objective is read
                // from the stored field.
                constraints.values().stream().forEach(constraint -> constraint.commit());

                try {
                    // MINIMIZATION maps to GRB.MINIMIZE and any other problem type to
                    // GRB.MAXIMIZE.
                    this.gurobiModel.setObjective(this.objectiveFunction.getGurobiObjFunction(),
                            this.objectiveFunction.getProblemType() == ObjectiveFunction.ProblemType.MINIMIZATION ? GRB.MINIMIZE : GRB.MAXIMIZE);
                    this.gurobiModel.write("outputs/modelGurobi.lp");
                    this.gurobiModel.write("outputs/modelGurobi.mps");

                    this.gurobiModel.optimize();

                    // A .sol file is written only when Gurobi found at least one solution.
                    if (this.gurobiModel.get(GRB.IntAttr.SolCount) > 0) {
                        this.gurobiModel.write("outputs/modelGurobi.sol");
                    }

                    // the result is read from the model status
                    int gurobiResultStatus = this.gurobiModel.get(GRB.IntAttr.Status);

                    // Only OPTIMAL and INFEASIBLE are mapped; any other status, including a stop
                    // at the time limit, raises an Error.
                    switch (gurobiResultStatus) {
                        case GRB.Status.OPTIMAL -> {
                            this.resultStatus = OptResultStatus.OPTIMAL;
                            return this.resultStatus;
                        }
                        case GRB.Status.INFEASIBLE -> {
                            // For an infeasible model Gurobi computes an irreducible inconsistent
                            // subsystem and writes it as .ilp, which points to the conflicting
                            // constraints.
                            this.gurobiModel.computeIIS();
                            this.gurobiModel.write("outputs/gurobiModelIIS.ilp");

                            this.resultStatus = OptResultStatus.INFEASIBLE;
                            return this.resultStatus;
                        }
                        default -> throw new Error("Gurobi solver returned custom status '" + gurobiResultStatus + "'");
                    }

                } catch (GRBException e) {
                    // A GRBException from any step above becomes an Error; Errors thrown inside
                    // the try are not caught here and propagate unchanged.
                    e.printStackTrace();
                    throw new Error("Couldn't run Gurobi optimization model");
                }

            }
            default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
        }
    }

    // dispose the model
    public void dispose() {
        // Releases the native backend objects; the solver must not be used after this call.
        switch (this.solverType) {
            case OR_TOOLS -> {
                this.orToolsSolver.delete();
            }
            case GUROBI -> {
                try {
                    // The model is released before the environment that created it.
                    this.gurobiModel.dispose();
                    this.gurobiEnv.dispose();
                } catch (GRBException e) {
                    e.printStackTrace();
                    throw new Error("Could not dispose Gurobi model");
                }
            }
            default -> throw new Error("Couldn't find solver '" + this.solverType + "'");
        }
    }

    public OptResultStatus getResultStatus() {
        return this.resultStatus;
    }

    // convert a string into a valid OR Tools name format
    public String processName(String name) {
        // Replaces '/', '*', '+', '-' and whitespace with '_': "x + y/2" becomes "x___y_2", while
        // characters such as '≥' or '[' are kept.
        Pattern pattern = Pattern.compile("[\\/\\*\\+\\-\\s]");
        Matcher matcher = pattern.matcher(name);
        return matcher.replaceAll("_");
    }

    // describe optimization result
    public void describeOptResult() {
        // Describes each constraint in insertion order, then the objective; objective() must have
        // been called first.
        for (Constraint constraint : this.constraints.values()) {
            constraint.describe();
        }

        objectiveFunction.describe();
    }

    // describe optimization model
    public String describeOptModel() {
        switch (this.solverType) {
            case OR_TOOLS:
                return this.orToolsSolver.exportModelAsLpFormat();
            case GUROBI:
                // Gurobi yields an empty string; its LP text is only written to file by solve().
                return "";
            default:
                throw new Error("Couldn't find solver '" + this.solverType + "'");
        }
    }

    // nesting max term: l_n = max(y_n - sum of the other l, 0)
    public static Variable setLnEquality(int n, int lSize, Variable yn, ModelSolver modelSolver, boolean findLast, String prefixName) {

        // Creates binary l_n and b_n, named with an optional prefix, and links them by four big-M
        // constraints; the other l variables are fetched by name, so they must already exist.
        double inf = Double.POSITIVE_INFINITY;
        // A non-empty prefix gets a trailing underscore: prefixName "P" and n = 3 give "P_l3" and
        // "P_b3", while null or empty gives "l3" and "b3".
        String prefix = (prefixName != null && !prefixName.isEmpty()) ? prefixName + "_" : "";

        Variable ln = modelSolver.addBoolVariable(prefix + "l" + n);
        Variable b = modelSolver.addBoolVariable(prefix + "b" + n);

        // range of the other l variables to subtract
        int startIndex = (findLast) ? n + 1 : 1;
        // With findLast false the subtracted terms are l_1..l_{n−1} (n = 3 gives l1, l2) and lSize
        // is not read; with findLast true they are l_{n+1}..l_{lSize} (n = 2, lSize = 4 gives l3,
        // l4), so those must be created first, by calling with descending n.
        int endIndex = (findLast) ? lSize + 1 : n;

        // [1] C >= A
        Constraint CA = modelSolver.addConstraint(0, inf, prefix + "C ≥ A [" + n + "]");
        // [1] reads l_n − y_n + Σ l_j ≥ 0, i.e. l_n ≥ y_n − Σ l_j.
        CA.setCoefficient(ln, 1);
        CA.setCoefficient(yn, -1);
        for (int j = startIndex; j < endIndex; j++) {
            // Looked up through processName like the stored keys; a missing l_j makes getVariable
            // log a warning and return null.
            Variable lPrev = modelSolver.getVariable(prefix + "l" + j);
            CA.setCoefficient(lPrev, 1);
        }

        // [2] C >= B
        Constraint CB = modelSolver.addConstraint(0, inf, prefix + "C ≥ B [" + n + "]");
        // [2] encodes l_n ≥ 0, the zero side of the max.
        CB.setCoefficient(ln, 1);

        // [3] C <= A + Mb
        Constraint CAMb = modelSolver.addConstraint(0, inf, prefix + "C ≤ A+Mb [" + n + "]");
        // [3] rearranged is y_n − Σ l_j + 10^6·b − l_n ≥ 0, so with b = 0 it caps l_n by y_n − Σ
        // l_j.
        CAMb.setCoefficient(yn, 1);
        for (int j = startIndex; j < endIndex; j++) {
            Variable lPrev = modelSolver.getVariable(prefix + "l" + j);
            CAMb.setCoefficient(lPrev, -1); // minus because it's all on left-hand-side
        }
        CAMb.setCoefficient(b, 1E06); // add variable b
        CAMb.setCoefficient(ln, -1);

        // [4] C <= B + M(1 - b)
        Constraint CBMMb = modelSolver.addConstraint(-1E06, inf, prefix + "C ≤ B+M(1−b) [" + n + "]");
        // [4] is −10^6·b − l_n ≥ −10^6, i.e. l_n ≤ 10^6·(1 − b), so b = 1 forces l_n = 0. Example:
        // y_3 = 1 with l_1 = l_2 = 0 gives l_3 = 1; if l_1 = 1 then y_3 − Σ l_j = 0 and l_3 = 0.
        CBMMb.setCoefficient(b, -1E06); // add variable b
        CBMMb.setCoefficient(ln, -1);

        // Logs the encoded relation, e.g. "l3 = max(y3 - (l1+l2), 0)" for n = 3 with findLast
        // false; the subtraction part is left out when the range is empty, as for n = 1.
        logger.debug("Created '" + ((!prefix.isEmpty()) ? "[" + prefix + "] " : "") +
                "l" + n + " = max(y" + n +
                ((endIndex - startIndex) > 0 ? " - " + IntStream.range(startIndex, endIndex).sorted()
                        .mapToObj(i -> "l" + i)
                        .collect(Collectors.joining("+", "(", ")")) : "") +
                ", 0)'");

        return ln;
    }

    public static Variable setLnEquality(int n, Variable yn, ModelSolver modelSolver) {
        // Passes lSize 0 with findLast false, which does not matter because lSize is read only
        // when findLast is true.
        return setLnEquality(n, 0, yn, modelSolver, false, null);
    }

    public static Variable setLnEquality(int n, int lSize, Variable yn, ModelSolver modelSolver, boolean findLast) {
        // Same as the full form without a name prefix.
        return setLnEquality(n, lSize, yn, modelSolver, findLast, null);
    }

    // model C = max(A, B) and return C together with the auxiliary binary variable
    public Pair<Variable, Variable> addMaxExprAndGetNewVars(Variable A, Variable B, String prefixName) {
        // Builds C = max(A, B) with binary b and big M = 10^6: b = 0 forces C = A, which needs A ≥
        // B, and b = 1 forces C = B, which needs B ≥ A. Example: A = 3, B = 7 makes b = 0
        // infeasible since C ≥ 7 but C ≤ 3, so b = 1 and C = 7.
        double inf = Double.POSITIVE_INFINITY;

        // C's bounds span both inputs: A in [0, 5] and B in [2, 9] give C in [0, 9].
        Variable C = this.addNumVariable(Math.min(A.getLowerBound(), B.getLowerBound()),
                Math.max(A.getUpperBound(), B.getUpperBound()),
                prefixName + "_C");

        // add auxiliary binary var
        Variable b = this.addBoolVariable(prefixName + "_b");

        Constraint CA = this.addConstraint(0, inf, prefixName + "_CA");
        CA.setCoefficient(C, 1);
        CA.setCoefficient(A, -1);

        Constraint CB = this.addConstraint(0, inf, prefixName + "CB");
        CB.setCoefficient(C, 1);
        CB.setCoefficient(B, -1);

        // C ≤ A + 10^6·b, written as A + 10^6·b − C ≥ 0.
        Constraint CAMb = this.addConstraint(0, inf, prefixName + "_CAMb");
        CAMb.setCoefficient(A, 1);
        CAMb.setCoefficient(b, 1E06);
        CAMb.setCoefficient(C, -1);

        // B − 10^6·b − C ≥ −10^6 is C ≤ B + 10^6·(1 − b).
        Constraint CBMMb = this.addConstraint(-1E06, inf, prefixName + "_CBM1b)");
        CBMMb.setCoefficient(B, 1);
        CBMMb.setCoefficient(b, -1E06);
        CBMMb.setCoefficient(C, -1);

        // Returns C first and b second, for callers that also need the choice variable.
        return Pair.of(C, b);
    }

    public Variable addMaxExpression(Variable A, Variable B, String prefixName) {
        // Keeps only C; the binary b stays in the model all the same.
        return this.addMaxExprAndGetNewVars(A, B, prefixName).getFirst();
    }

}
