package com.miremex.engine;

import com.miremex.engine.internal.EncodedString;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.opttek.optquest.COptQuestConstraint;
import com.opttek.optquest.COptQuestDiscreteVariable;
import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestOptimization;
import com.opttek.optquest.COptQuestRequirement;
import com.opttek.optquest.COptQuestSolution;
import com.opttek.optquest.COptQuestStringConstraint;
import com.opttek.optquest.COptQuestUserControlledObjective;
import com.opttek.optquest.COptQuestVariable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The base class for optimization experiments.<br>
 * Subclasses of this class can be used to run Optimization experiments.
 *
 * @param <ROOT>
 *            the type of the root agent of the model that is being optimized
 *            using an instance of the subclass.
 */
public abstract class ExperimentOptimization<ROOT extends Agent> extends ExperimentMultipleRuns<ROOT> {
    
    private static final boolean DEBUG = false;

    private static final long serialVersionUID = 1742924454996294018L;

    private transient OptimizationSolver optimization;
    /**
     * A user-controlled objective: values are supplied through setCurrentObjectiveValue, not
     * computed by the library.
     */
    private transient COptQuestUserControlledObjective objective;
    /**
     * Volatile because worker threads write it and the optimizing thread reads it.
     */
    private transient volatile Throwable error;

    public ExperimentOptimization() {
        this(true);
    }

    /**
     * The flag passed to the superclass is the inverse of the condition that creates the
     * evaluator, so a ParallelEvaluator exists only when runs are not sequential. A single thread
     * always means sequential runs.
     */
    public ExperimentOptimization(boolean multiThreaded) {
        //runs sequentially unless multithreading is enabled and more than one thread is available
        super(!multiThreaded || ErrorLogger.getThreadCount() == 1);

        ensureNotRunning(getEngine());

        evaluator = multiThreaded && ErrorLogger.getThreadCount() > 1
                ? new ParallelEvaluator(this, false) : null;
    	
        // Runs last: the solver constructor reads isParallel() and calls ensureNotRunning.
        initOptimization();
    }

    @Override
    public boolean isCommandEnabled(Command command) {
    	//snapshot commands are always disabled for optimization
    	if (Command.OPEN_SNAPSHOT == command || Command.SAVE_SNAPSHOT == command){
    		return false;
    	}
        return super.isCommandEnabled(command);
    }

    @Override
    public final double getProgress() {
        // Clamped so reported progress never exceeds 1.
        return Math.min(super.getProgress(), 1.0d);
    }

    /**
     * Checks whether the COptQuest optimization has been created.
     *
     * @return <code>true</code> if the optimization exists.
     */
    @Deprecated
    public boolean doesOptimizationExist() {
        return optimization != null;
    }

    /**
     * Returns the maximum number of iterations (experiment runs) that will be
     * performed to search for optimal values.
     *
     * @return the maximum number of iterations
     */
    @Override
    public int getMaximumIterations() {
        return optimization.GetMaximumIterations();
    }

    /**
     * Returns the number of the current iteration.
     *
     * @return the iteration number, or -1 if there is no current solution
     */
    @Override
    public int getCurrentIteration() {
        // In parallel mode on a worker thread this is that worker's solution. Otherwise it is the
        // last one reported by MonitorStatus, and -1 before any report.
        COptQuestSolution solution = isParallel()? optimization.getEvaluatingSolution(): null;
        return solution != null ? solution.GetIteration() :
                optimization.monitoredSolution != null ? optimization.monitoredSolution.GetIteration() : -1;
    }

    /**
     * Returns the number of iterations (experiment runs) that have been
     * completed to date.
     *
     * @return the number of past iterations
     */
    @Override
    public int getNumberOfCompletedIterations() {
        return optimization.GetNumberofCompletedIterations();
    }

    /**
     * Returns <code>true</code> if the last / current iteration in the experiment
     * produced the best (optimal) result to date.
     *
     * @return <code>true</code> if the last / current iteration produced the best result
     */
    public boolean isCurrentSolutionBest() {
        int currentIteration = getCurrentIteration();
        // The >= 0 check matters because getBestIteration also returns -1 when there is no best
        // solution, which would otherwise match.
        return (currentIteration >= 0 && currentIteration == getBestIteration());
    }
    
    /**
     * Returns the number of replications for the current solution.
     * 
     * @return the number of replications
     */
    @Override
	public int getCurrentReplication() {
        COptQuestSolution solution = isParallel()? optimization.getEvaluatingSolution(): null;
        return solution != null ? solution.GetReplication() :
            optimization.monitoredSolution != null ? optimization.monitoredSolution.GetReplication() : -1;
	}
    
    /**
     * Returns the objective value for the current solution, or
     * {@link Double#NaN} if there is no current solution.
     *
     * @return the objective value
     * @throws RuntimeException
     *             if accessing the objective value results in an internal error
     *             in COptQuest
     */
    public double getCurrentObjectiveValue() {
        try {
            COptQuestSolution solution = isParallel()? optimization.getEvaluatingSolution(): null;
            return solution != null ? solution.GetObjectiveValue() :
                    optimization.monitoredSolution != null ? optimization.monitoredSolution.GetObjectiveValue() : Double.NaN;
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Returns the value of an optimization parameter in the current solution.
     *
     * @param optimizationVariable
     *            the optimization parameter to query for the current value
     * @return the current value of the optimization parameter, or
     *         {@link Double#NaN} if there is no current solution
     */
    public double getCurrentParamValue(COptQuestVariable optimizationVariable) {
        COptQuestSolution solution = optimization.getEvaluatingSolution();
        return solution != null ? solution.GetVariableValue(optimizationVariable) :
                optimization.monitoredSolution != null ? optimization.monitoredSolution.GetVariableValue(optimizationVariable) : Double.NaN;
    }

    /**
     * Returns whether the current solution is evaluated and feasible.
     * 
     * @return <code>true</code> if the current solution is feasible
     */
    public boolean isCurrentSolutionFeasible() {
        try {
            COptQuestSolution solution = optimization.monitoredSolution;
            if (solution!= null && isSolutionFeasible(solution)) {
				return true;
            }
        } catch (NullPointerException e) {
            return false;
        } catch (COptQuestException e) {
            throw wrapException(e);
        }

        return false;
    }

    /**
     * The solution must be evaluated as well as feasible. If the library throws while checking,
     * the result is false; this method never rethrows.
     */
    private boolean isSolutionFeasible(COptQuestSolution solution) throws COptQuestException {
        try {
            if (solution.IsEvaluated() && solution.IsFeasible()) {
                return true;
            }
        } catch (COptQuestException e) {
            //a solution that cannot be checked is treated as infeasible
        }

        return false;
    }

    /**
     * Returns the number of the iteration that produced the best (optimal)
     * result to date.
     *
     * @return the iteration number of the best solution
     */
    public int getBestIteration() {
        return optimization.GetBestSolution() != null ? optimization.GetBestSolution().GetIteration() : -1;
    }

    /**
     * Returns the number of replications that were conducted for the best solution.
     * @return number of replications
     */
    public int getBestReplicationsNumber() {
		return optimization.GetBestSolution() != null ? optimization.GetBestSolution().GetReplication() : -1;
	}

    /**
     * Returns the objective value of the best solution to date.
     *
     * @return the objective value of the best solution to date
     * @throws RuntimeException
     *             if accessing the objective value results in an internal error
     *             in COptQuest
     */
    public double getBestObjectiveValue() {
        try {
            return optimization.GetBestSolution() != null ? optimization.GetBestSolution().GetObjectiveValue() : Double.NaN;
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Returns the value of an optimization parameter produced by the best
     * solution to date.
     *
     * @param optimizationVariable
     *            the optimization parameter to query for the current best value
     * @return the value of the optimization parameter corresponding to the best
     *         solution to date
     */
    public double getBestParamValue(COptQuestVariable optimizationVariable) {
        return optimization.GetBestSolution() != null ? optimization.GetBestSolution().GetVariableValue(optimizationVariable) : Double.NaN;
    }

    /**
     * Checks whether the best solution to date is evaluated and feasible.
     *
     * @return <code>true</code> if the best solution is marked as feasible
     */
    public boolean isBestSolutionFeasible() {
        try {
        	
            if (optimization.GetBestSolution()!= null && isSolutionFeasible(optimization.GetBestSolution())) {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        } catch (COptQuestException e) {
            throw wrapException(e);
        }

        return false;
    }

    /**
     * Returns the number of the iteration that returned the best solution
     * if it is feasible.
     * <p>
     * Use {@link #getBestIteration()} and {@link #isBestSolutionFeasible()}
     * instead.
     *
     * @return the iteration number of the best solution or -1 if it is not
     *         feasible
     */
    @Deprecated
    public int getBestFeasibleIteration() {
        return isBestSolutionFeasible() ? optimization.GetBestSolution().GetIteration() : -1;
    }

    private static RuntimeException wrapException(COptQuestException e) {
        String description = e.Description();
        return buildException(description, e);
    }

    private static RuntimeException buildException(String description, COptQuestException e) {
        int errorCode = e.ErrorNumber();
        // These two error codes get an extra note and hint folded into the message. All other
        // codes keep the library's description as it is.
        if (errorCode == -15200 || errorCode == -15201) {
            description = SharedUtils.formatSafe(Messages.optQuestErrorFormat, description, Messages.optQuestErrorNote,
                    Messages.optQuestErrorHint);
        }
        RuntimeException ex = new RuntimeException(description, e);
        return ex;
    }

    /**
     * Returns the number of replications that were conducted for the best
     * solution if it is feasible.
     * <p>
     * Use {@link #getBestReplicationsNumber()} and {@link #isBestSolutionFeasible()}
     * instead.
     * 
     * @return number of replications or -1 if the best solution is not feasible
     */
    @Deprecated
    public int getBestFeasibleReplicationsNumber() {
        return isBestSolutionFeasible() ? optimization.GetBestSolution().GetReplication() : -1;
    }
    
    /**
     * Returns the objective value of the best solution if it is feasible.
     * <p>
     * Use {@link #getBestObjectiveValue()} and {@link #isBestSolutionFeasible()}
     * instead.
     *
     * @return the objective value of the best solution or
     *         {@link Double#NaN} if it is not feasible
     */
    @Deprecated
    public double getBestFeasibleObjectiveValue() {
        try {
            return isBestSolutionFeasible() ? optimization.GetBestSolution().GetObjectiveValue() : Double.NaN;
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Returns the value of an optimization parameter produced by the best
     * solution if it is feasible.
     * <p>
     * Use {@link #getBestParamValue(COptQuestVariable)} and {@link #isBestSolutionFeasible()}
     * instead.
     *
     * @param optimizationVariable
     *            the optimization parameter to query for the current best
     *            feasible value
     * @return the value of the optimization parameter corresponding to the best
     *         solution or {@link Double#NaN} if it is not feasible
     */
    @Deprecated
    public double getBestFeasibleParamValue(COptQuestVariable optimizationVariable) {
        return isBestSolutionFeasible() ? optimization.GetBestSolution().GetVariableValue(optimizationVariable) : Double.NaN;
    }

    /**
     *
     * Sets the Nth best solution to be retrieved using <code>getSelectedNthBest</code> functions.
     * <br>
     * Internally this calls OptQuest function <code>GetNthBestSolution(int)</code>.
     *
     * @param solutionNumber
     *            number of the solution to retrieve
     * @see #getSelectedNthBestObjectiveValue()
     * @see #getSelectedNthBestParamValue(COptQuestVariable)
     * @see #getSelectedNthBestReplicationsNumber()
     * @see #isSelectedNthBestSolutionFeasible()
     *
     */
    public void selectNthBestSolution(int solutionNumber) {
        try {
            // The selection stays until the next call. Before any selection, or when the library
            // returns null, the getSelectedNthBest getters return -1 or NaN.
            this.optimization.selectedSolution = this.optimization.GetNthBestSolution(solutionNumber);
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Returns the number of the iteration that produced the nth (specified using
     * {@link #selectNthBestSolution(int)})
     * best (optimal) result to date.
     *
     * @return the iteration number of the selected solution
     * @see #selectNthBestSolution(int)
     */
     public int getSelectedNthBestIteration() {
         return this.optimization.selectedSolution != null
                 ? this.optimization.selectedSolution.GetIteration() : -1;
     }

    /**
     * Returns the number of replications that were conducted for the selected solution.
     * @return number of replications
     * @see #selectNthBestSolution(int)
     */
    public int getSelectedNthBestReplicationsNumber() {
        return this.optimization.selectedSolution != null
                ? this.optimization.selectedSolution.GetReplication() : -1;
    }

    /**
     * Returns the objective value of the selected nth (specified using
     * {@link #selectNthBestSolution(int)}) solution to date.
     *
     * @return the objective value of the nth solution to date
     * @throws RuntimeException
     *             if accessing the objective value results in an internal error
     *             in COptQuest
     * @see #selectNthBestSolution(int)
     */
     public double getSelectedNthBestObjectiveValue() {
         try {
             return this.optimization.selectedSolution != null
                     ? this.optimization.selectedSolution.GetObjectiveValue()
                     : Double.NaN;
         } catch (COptQuestException e) {
             throw wrapException(e);
         }
     }

    /**
     * Returns the value of an optimization parameter produced by the selected nth (specified using
     * {@link #selectNthBestSolution(int)}) solution to date.
     *
     * @param optimizationVariable
     *            the optimization parameter to query
     * @return the value of the optimization parameter corresponding to the selected solution to date
     * @see #selectNthBestSolution(int)
     */
     public double getSelectedNthBestParamValue(COptQuestVariable optimizationVariable) {
         return this.optimization.selectedSolution != null
                 ? this.optimization.selectedSolution.GetVariableValue(optimizationVariable)
                 : Double.NaN;
     }

    /**
     * Checks whether the solution selected with
     * {@link #selectNthBestSolution(int)} is evaluated and feasible.
     *
     * @return <code>true</code> if the selected solution is feasible
     * @see #selectNthBestSolution(int)
     */
     public boolean isSelectedNthBestSolutionFeasible() {
         try {
             return this.optimization.selectedSolution != null
                     && isSolutionFeasible(this.optimization.selectedSolution);
         } catch (COptQuestException e) {
             throw wrapException(e);
         }
     }

    /**
     * Returns the instance of the COptQuest optimization used
     * in this experiment.
     *
     * @return the COptQuest optimization.
     */
    public COptQuestOptimization getOptimization() {
    	return optimization;
    }

    /**
     * Tells the optimization solver to minimize values returned
     * by the objective function.
     */
    public void setObjectiveMinimize() {
        this.objective.SetMinimize();
    }

    /**
     * Tells the optimization solver to maximize values returned
     * by the objective function.
     */
    public void setObjectiveMaximize() {
        this.objective.SetMaximize();
    }

    /**
     * Sets the name of the optimization variable.
     */
    @SuppressWarnings("javadoc")
    public void setParameterVariableName(COptQuestVariable optimizationVariable, String name) {
    	optimizationVariable.SetName(name);
    }

    /**
     * Sets the lower bound for optimization parameter value range.
     */
    @SuppressWarnings("javadoc")
    public void setParameterVariableLowerBound(COptQuestVariable optimizationVariable, double lowerBound) {
        try {
            optimizationVariable.SetLowerBound(lowerBound);
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Sets the upper bound for parameter value range.
     */
    @SuppressWarnings("javadoc")
    public void setParameterVariableUpperBound(COptQuestVariable optimizationVariable, double upperBound) {
        try {
            optimizationVariable.SetUpperBound(upperBound);
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Sets a suggested value of a variable in the suggested solution
     * being built. The solution is passed to the optimizer by
     * {@link #addSuggestedSolution()}.
     */
    @SuppressWarnings("javadoc")
    public void setParameterVariableSuggestedValue(COptQuestVariable optimizationVariable, double initialValue) {
        try {
        	// Created lazily, then shared by every setter call until addSuggestedSolution hands it
        	// over.
        	if (optimization.suggestedSolution == null){
        		optimization.suggestedSolution = optimization.CreateSolution();
        	}
            optimization.suggestedSolution.SetVariableValue(optimizationVariable, initialValue);
        }
        catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Sets the step size of a discrete optimization variable.
     */
    @SuppressWarnings("javadoc")
    public void setParameterVariableStepSize(COptQuestDiscreteVariable optimizationVariable, double stepSize) {
        try {
            optimizationVariable.SetStepSize(stepSize);
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Adds an optimization parameter as a variable driving the
     * optimization.
     *
     * @param optimizationVariable
     *            the variable to add to the optimization
     */
    public void addParameterVariable(COptQuestVariable optimizationVariable) {
        try {
            optimization.AddVariable(optimizationVariable);
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Saves suggested solution into COptQuest engine.
     * You may add more than one <b>suggested solution</b>.
     * @see ExperimentOptimization#setParameterVariableSuggestedValue(COptQuestVariable, double)
     */
    public void addSuggestedSolution(){
        try {
        	optimization.AddSuggestedSolution(optimization.suggestedSolution);
        }
        catch (COptQuestException e) {
            throw wrapException(e);
        } finally {
        	// Cleared even on failure, so the next setter starts a fresh solution. A call with no
        	// prior setter passes null to the library.
        	optimization.suggestedSolution = null;
        }
    }

    /**
     * Sets right hand side of the linear optimization constraint.
     */
    @SuppressWarnings("javadoc")
    public void setLinearConstraintRHS(COptQuestConstraint lcon, double rhs) {
        lcon.SetRHS(rhs);
    }

    /**
     * Adds an optimization parameter with the given coefficient
     * to the left hand side expression of the linear
     * optimization constraint.
     */
    @SuppressWarnings("javadoc")
    public void addLinearConstraintVariable(COptQuestConstraint lcon, COptQuestVariable optimizationVariable, double coefficient) {
        try {
            lcon.AddVariable(optimizationVariable, coefficient);
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Adds the linear constraint to the optimization.
     */
    @SuppressWarnings("javadoc")
    public void addConstraint(COptQuestConstraint lcon){
        optimization.AddConstraint(lcon);
    }

    /**
     * Sets the string constraint equation for the optimization constraint.
     */
    @SuppressWarnings("javadoc")
    public void setConstraintEquation(COptQuestStringConstraint stringOptConstraint, String equation) {
    	stringOptConstraint.SetEquation(equation);
    }

    /**
     * Adds the string optimization constraint to the optimization.
     * @see #setConstraintEquation(COptQuestStringConstraint, String)
     */
    @SuppressWarnings("javadoc")
    public void addConstraint(COptQuestStringConstraint stringOptConstraint) {
        try {
            optimization.AddConstraint(stringOptConstraint);
        }
        catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Sets minimum acceptable value for an optimization requirement;
     * the upper bound becomes positive infinity.
     */
    @SuppressWarnings("javadoc")
    public void setRequirementLowerBound(COptQuestRequirement requirement, double lowerBound) {
        // One-sided: setting the lower bound resets the upper one to infinity. Calling both
        // setters keeps only the last.
        requirement.SetLowerBound(lowerBound);
        requirement.SetUpperBound(Double.POSITIVE_INFINITY);
    }

    /**
     * Sets maximum acceptable value for an optimization requirement;
     * the lower bound becomes negative infinity.
     */
    @SuppressWarnings("javadoc")
    public void setRequirementUpperBound(COptQuestRequirement requirement, double upperBound) {
        // Setting the upper bound resets the lower one to negative infinity.
        requirement.SetLowerBound(Double.NEGATIVE_INFINITY);
        requirement.SetUpperBound(upperBound);
    }

    /**
     * Adds a requirement to the optimization.
     */
    @SuppressWarnings("javadoc")
    public void addRequirement(COptQuestRequirement requirement){
        try {
            optimization.AddRequirement(requirement);
        }
        catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Sets the objective value of the solution currently being evaluated.
     * @see #setCurrentRequirementValue_xjal(COptQuestRequirement, double)
     */
    @SuppressWarnings("javadoc")
    public void setCurrentObjectiveValue(double value) {
        // Valid only while a solution is being evaluated. In parallel mode only a worker thread
        // has one; elsewhere the null result makes this throw NullPointerException.
        optimization.getEvaluatingSolution().SetObjectiveValue(objective, value);
    }

    /**
     * Sets the value of a requirement for the solution currently being evaluated.
     * @see #setCurrentObjectiveValue(double)
     */
    @SuppressWarnings("javadoc")
    public void setCurrentRequirementValue_xjal(COptQuestRequirement requirement, double value) {
        // Same rule as setCurrentObjectiveValue: only during evaluation, and on a worker thread in
        // parallel mode.
        optimization.getEvaluatingSolution().SetRequirementValue(requirement, value);
    }

    /**
     * Stops the optimization solver.
     */
    @SuppressWarnings("javadoc")
    public void stopOptimization() {
        optimization.StopOptimization();
    }
    
    /**
     * Specifies whether or not non-linear solutions are rejected.
     */
    public void setRejectNonLinear(boolean rejectNonLinear){
    	optimization.SetRejectNonLinear(rejectNonLinear);
    }

    /**
     * Specifies whether to run replications for each iteration.
     * <p>
     * The numbers of replications can be configured
     * using {@link #setFixedReplicationsNumber(int)} or {@link #setVariableReplicationsNumber(int, int, com.miremex.engine.ExperimentMultipleRuns.ConfidenceLevel, double)}.
     *
     * @param use
     *            defines whether or not to use replications
     */
    @Override
    public void setUseReplications(boolean use) {
        try {
            optimization.SetUseReplications(use);
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Returns whether or not model is run for replications.
     */
    @Override
    public final boolean isUseReplications() {
    	try {
			return optimization.GetUseReplications();
		} catch (COptQuestException e) {
			throw wrapException(e);
		}
	}

    /**
     * Specifies the fixed number of replications to run in each iteration.
     * See also {@link #setVariableReplicationsNumber(int, int, com.miremex.engine.ExperimentMultipleRuns.ConfidenceLevel, double)}.
     *
     * @param replicationsNumber
     *            the number of replications to run.
     */
    @Override
    public void setFixedReplicationsNumber(int replicationsNumber) {
        // A fixed count is expressed as equal minimum and maximum.
        try {
            optimization.SetMinimumReplications(replicationsNumber);
            optimization.SetMaximumReplications(replicationsNumber);
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Specifies the minimum/maximum number of replications to run in each
     * iteration, subject to the specified confidence level and interval size.
     * See also {@link #setFixedReplicationsNumber(int)}.
     *
     * @param minReplications
     *            the minimum number of replications to run in each iteration
     * @param maxReplications
     *            the maximum number of replications
     * @param confidenceLevel
     *            the confidence level
     * @param confidenceInterval
     *            the size of the confidence interval
     */
    @Override
    public void setVariableReplicationsNumber(int minReplications, int maxReplications,
            ConfidenceLevel confidenceLevel, double confidenceInterval) {
        try {
            // The confidence rule is attached to the objective, so it takes part in deciding how
            // many replications between min and max are run.
            objective.SetReplicationConfidence(1, confidenceLevel.getOptQuestConstant(), confidenceInterval);
            optimization.SetMinimumReplications(minReplications);
            optimization.SetMaximumReplications(maxReplications);
        } catch (COptQuestException e) {
            throw wrapException(e);
        }
    }

    /**
     * Sets the maximum number of iterations (experiment runs) to be performed to search
     * for the optimal values.
     *
     * @param maxIters
     *            the maximum number of iterations
     */
    public void setMaximumIterations(int maxIters) {
        optimization.SetMaximumIterations(maxIters);
    }

    /**
     * Enables/disables automatic stop of the optimization by cycles.
     */
    @SuppressWarnings("javadoc")
    public void setAutoStop(boolean nFunctional) {
        optimization.SetAutoStopByCycles(nFunctional);
    }

    /**
     * Enables/disables the user-controlled stop of the optimization.
     */
    @SuppressWarnings("javadoc")
    public void setUserControlledStop(boolean nFunctional) {
        optimization.SetUserControlledStop(nFunctional);
    }

    @Override
    public boolean isLastReplication(){
        COptQuestSolution solution = this.isParallel()? this.optimization.getEvaluatingSolution(): null;
        // Without any solution, this reports false.
        return solution != null ? solution.IsLastReplication() : this.optimization.monitoredSolution != null && this.optimization.monitoredSolution.IsLastReplication();
    }
    
    @MireMexInternalCodegenAPI
    public abstract void setupRootParameters(ROOT root, boolean loadFromSnapshot);

    /**
     * Sequential evaluation of one solution on the experiment's own engine. The previous run's
     * step count is added before the engine is reset.
     */
    private void runIteration(int iteration) {
    	Engine engine = getEngine();

    	stepCounter.addAndGet(engine.getStep());
    	engine.resetBeforeStart();

    	//create and start the model and run it to end or pause
    	Agent root = createRootAgent(engine);
    	setupRootParameters((ROOT) root, isLoadRootFromSnapshot());
    	prepareRootAgent(root);
    	// Starts the engine only if it is still idle after the root is set up.
    	if (engine.getState() == Engine.IDLE) {
    		engine.start(root);
    	}
    	engine.runFast();

    	// An error or a pause inside one run fails the iteration. stop is reached only after a run
    	// that ended normally.
    	if (engine.getState() == Engine.ERROR)
    		throw new RuntimeException(SharedUtils.formatSafe(Messages.iterationFailed, iteration));
    	if (engine.getState() == Engine.PAUSED)
    		throw new RuntimeException(SharedUtils.formatSafe(Messages.iterationPaused, iteration));

    	engine.stop();
    }
    
    /**
     * onAfterIteration fires once per iteration: on every report without replications, or only at
     * the last replication with them.
     */
    private void notifyIterationFinished() {
    	if (!isUseReplications() || isLastReplication())
    		onAfterIteration();
    }

    /**
     * A new solver and objective replace the old ones, discarding variables, constraints,
     * requirements, suggestions and results. They must be added again before the next run.
     */
    @Override
    void resetOptimization(){
    	initOptimization();
    	super.resetOptimization();
    }
    
    private void initOptimization() {
        this.optimization = new OptimizationSolver();
        this.objective = new COptQuestUserControlledObjective();
        try {
            // A failure here is only traced, and the objective stays assigned.
            this.optimization.AddObjective(this.objective);
        }
        catch (COptQuestException e) {
            traceln(e.Description());
        }
    }
    
    @Override
    final String getExperimentType() {
    	return Messages.optimizationExperimentType;
    }

	/**
	 * Runs or resumes the search and reports PAUSED or FINISHED. A first run or a restart builds
	 * the problem and calls Optimize; otherwise ContinueOptimize resumes a paused search. A
	 * failure raised during evaluation is rethrown here, after the optimizer has returned.
	 */
	@Override
	final State runOptimization(boolean restart) throws Throwable {
		error = null;
		
		if (restart) {
			ensureNotRunning(getEngine());
		}
		
		try {
			// If solutions were already evaluated, Recalculate and SearchRestart are called before
			// Optimize, so the search starts over on an optimizer that already holds results.
			if (restart || !optimization.evaluated) {
				prepareOptimization();
				if (optimization.evaluated) {
					optimization.Recalculate();
					optimization.SearchRestart();
				}
				optimization.Optimize();
			} else {
				optimization.ContinueOptimize();
			}
			
			// Waits for every submitted task, so no model run outlives this call.
			if (isParallel()) {
				evaluator.awaitTasks();
				evaluator.flushCompleted();
			}
		}
		catch (COptQuestException e) {
			throw buildException(SharedUtils.formatSafe(Messages.optimizationFailed, e.Description()), e);
		}
		
		// error is set by the evaluation paths, either sequential Evaluate or a worker-side
		// EvaluationTask stage. It is rethrown unwrapped instead of the state being returned.
		if (error != null)
			throw ErrorLogger.unwrap(error);

		State state = isPauseRequested() ? PAUSED : FINISHED;
		
		// onAfterExperiment runs only on a finished search, never on a pause.
		if (state == FINISHED) {
			onAfterExperiment();
		}
		
		return state;
	}
    
    /**
     * Specifies the length of the optimization log buffer.
     * Errors while applying the setting are ignored.
     */
    public void setLogBufferLength(int length) {
    	// Applies only in experiment mode 1, or in mode 2 when the flag tests pass. Other modes
    	// return, and the exceptions thrown for modes 8 and 11 are caught below, so this method
    	// never throws.
    	try {
	        int flags = getEngine().getVMethodsInfo().getFlags();
	        int mode = getEngine().getVMethodsInfo().getMode();
			
	        switch (experimentMode) {
			case 1:
				break;
			case 2:
				if ((flags & 0xc) == 0 || (flags & 0x40000L) != 262144L) return;
				break;
			case 8:
				throw new RuntimeException(new EncodedString(new long[]{-8991165593758242720L,
						4925358398327448676L, 8307202250658793808L, -5862947771067728277L, -1101691308897864189L,
						6470525880332403208L, 6506779803884192928L}).toString());
			case 11:
				throw new RuntimeException(new EncodedString(new long[]{8734077437709545289L,
						3538194938744868316L, -7968056787112457820L, -1951782907998967447L, 6007969449452743595L,
						2406975833107763768L, -8768899494848126142L, 6234947755442199582L, 8069048566308198650L})
						.toString());
			default:
				return;
			}
			
			// The value passed is length plus an offset chosen from the engine mode and flags. The
			// target method is looked up by name at run time.
			if ((flags & 1) != 1 && (flags & 0x20) != 32) {
				//the argument of the reflectively invoked method depends on the engine flags and mode
				int lengthOffset = mode == 8 ? 207 + 3717099 * (flags & 0x832e)
						: mode == 4 ? 243 + 3774285 * (flags & 0x832e)
						: mode == 32768 ? 6183 + 29715 * (flags & 0x832e)
						: mode == 512 ? 39 + 1277753 * (flags & 0x832e) : 249 + 3803543 * (flags & 0x832e);
				OptimizationSolver.class.getMethod(new EncodedString(new long[]{5167759378630785915L,
						-3097016962919321463L, -1229271258451640738L}).toString(), int.class)
						.invoke(optimization, length + lengthOffset);
			}
		} catch (Exception e) {
			//the setting is skipped on any failure
		}
    }

	/**
	 * Creates a new COptQuest optimization configured for the given engine.
	 *
	 * @param engine the engine
	 * @return new optimization instance.
	 */
	public static COptQuestOptimization createOptimization(Engine engine) {
		return createOptimization(engine, null);
	}

	/**
	 * See {@link #createOptimization(Engine)} 
	 * This creates COptQuestOptimization instance whose callbacks are passed to the given callback.
	 * If null is given, {@link #createOptimization(Engine)} is effectively called.
	 * @param listeners - optional.
	 */
	public static COptQuestOptimization createOptimization(Engine engine, OptimizationCallback listeners) {
		// The check is outside the try block, so its exception reaches the caller.
		ensureNotRunning(engine);
		
		// A break from this labelled block skips the configured path and goes to the plain
		// construction at the end.
		configured: {
			try {
				int mode = engine.experimentMode();
				int f = engine.getVMethodsInfo().getFlags();
				int c = engine.getVMethodsInfo().getMode();
				
		        switch (mode) {
				case 1:
					break;
				case 2:
					if ((f & 0xc) == 0 || (f & 0x40000L) != 262144L) break configured;
					break;
				// These exceptions are caught below, and the default optimization is returned
				// instead.
				case 8:
					throw new RuntimeException(new EncodedString(new long[]{-8991165593758242720L,
							4925358398327448676L, 8307202250658793808L, -5862947771067728277L,
							-1101691308897864189L, 6470525880332403208L, 6506779803884192928L}).toString());
				case 11:
					throw new RuntimeException(new EncodedString(new long[]{-2205245381354206675L,
							-3902347300609453798L, 5786421711044154534L, -3945492948714229816L,
							7395885667276223931L, -6657651012206264515L, -316627746734987780L,
							-8173888918021842412L, -9159802455734586310L}).toString());
				default:
					break configured;
				}
				
				if ((f & 1) != 1 && (f & 0x20) != 32) {
					int method = c == 8 ? 65742 + 3717099 * (f & 0x832e)
							: c == 4 ? 65778 + 3774285 * (f & 0x832e)
							: c == 32768 ? 71718 + 29715 * (f & 0x832e) : 65574 + 1277753 * (f & 0x832e);
				
					// Without a callback the instance comes from a class loaded by name; with one
					// it is a CallbackOptimization. Both receive the computed value.
					if (listeners == null) {
						return (COptQuestOptimization) Class
							.forName(new EncodedString(new long[]{7353344537016962247L,
									4018978458984594559L, 1264804161592306261L, -564353385903799469L,
									-6385404564513974589L, 7895185153675571499L, 6379758701488073479L}).toString())
							.getConstructor(int.class)
							.newInstance(method);
					} else {
						return new CallbackOptimization(engine, listeners, method);
					}
				}
			} catch (Exception e) {
				//fall back to the default optimization
			}
		}
		
		// Fallback for modes that skip configuration and for any failure along the configured
		// path.
		return listeners == null ? new COptQuestOptimization() : new CallbackOptimization(engine, listeners);
	}
    
	/**
	 * Throws a reported exception when the engine is a developer edition; otherwise it does
	 * nothing.
	 */
	private static void ensureNotRunning(Engine engine) {
		if (engine.isDeveloperEdition()) {
    		throw ErrorLogger.report(new RuntimeException(new EncodedString(new long[]{6468411787899776476L,
    				-6198676884879559066L, 1505170394296130240L, 5491029331158080633L, -6941012803775237140L,
    				2126665345124502026L, -8806664624815611197L}).toString()));
    	}
	}

    /**
     * Serialization always fails. The solver, objective and error fields are transient and would
     * not survive it anyway.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        throw new RuntimeException(Messages.serializationNotSupported);
    }

    /**
     * Deserialization always fails as well.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        throw new RuntimeException(Messages.serializationNotSupported);
    }

    /**
     * Optimization whose solutions are evaluated by runs of this experiment's model.
     */
    private class OptimizationSolver extends COptQuestOptimization {

        /**
         * Volatile because these are read from threads other than the one that writes them.
         */
        private volatile COptQuestSolution currentSolution = null;
        private volatile COptQuestSolution monitoredSolution = null;
        private COptQuestSolution selectedSolution = null;
        private COptQuestSolution suggestedSolution = null;
        private boolean evaluated = false;
        private final ArrayList<COptQuestSolution> pendingSolutions = new ArrayList<>();
        
        OptimizationSolver(){
        	super(999999999);

        	ensureNotRunning(getEngine());
        	
        	if (isParallel()) {
	        	try {
	        		//lets the optimization evaluate several solutions concurrently
	            	SetEvaluate((int) Math.ceil(ErrorLogger.getThreadCount() + 1));
	            } catch (COptQuestException e) {
	            	throw wrapException(e);
	            }
        	}
        }

        /**
         * In parallel mode the solution belongs to the worker thread's current task. Any other
         * thread gets null and the public getters fall back to monitoredSolution.
         */
        COptQuestSolution getEvaluatingSolution() {
        	if (isParallel()){
        		Thread currentThread = Thread.currentThread();
        		if (currentThread instanceof ParallelEvaluator.WorkerThread){
        			EngineTask currentTask = ((ParallelEvaluator.WorkerThread)currentThread).getCurrentTask();
        			if (EvaluationTask.class.isInstance(currentTask)){
        				return ((EvaluationTask) currentTask).solution;
        			}
        		}
        		return null;
        	} else {
        		return currentSolution;
        	}
		}
        
        /**
         * Parallel mode submits the solution to a worker and feeds completed solutions back
         * through EvaluateComplete. A null argument means the optimizer wants a finished result,
         * so the call blocks until one arrives. Sequential mode runs the model on the calling
         * thread.
         */
        @Override
        public void Evaluate(COptQuestSolution optimizationSolution) throws COptQuestException {
        	// Once set, runOptimization(false) continues the search instead of restarting it, and
        	// a restart must call Recalculate and SearchRestart first.
        	evaluated = true;
        	
        	if (isParallel()) {
        		COptQuestSolution[] nextSolutions = null;
        		
        		if (optimizationSolution != null) {
        			evaluator.submit(new EvaluationTask(this, optimizationSolution));
        		}
        		
        		// On error or pause, all outstanding tasks are drained and reported before
        		// StopOptimization, so no completed solution is lost.
        		boolean needStop = error != null || isPauseRequested();
        		if (needStop) {
        			evaluator.awaitTasks();
        			evaluator.flushCompleted();
        			nextSolutions = drainPendingSolutions();
        		} else if (optimizationSolution != null) {
        			//take the solutions completed so far
					nextSolutions = drainPendingSolutions();
        		} else {
        			//if queue is empty wait until a solution was completed
        			synchronized(pendingSolutions) {
        				try {
	        				// The loop guards against spurious wakeups. addPendingSolution
	        				// notifies this wait.
	        				while (pendingSolutions.isEmpty()) {
	        					pendingSolutions.wait();
	        				}
	        				nextSolutions = pendingSolutions.toArray(new COptQuestSolution[pendingSolutions.size()]);
	        				pendingSolutions.clear();
        				} catch (InterruptedException e) {
        					//interrupted: nothing is completed in this call
        				}
					}
    			}
        		
        		if (nextSolutions != null) {
        			for (COptQuestSolution completedSolution: nextSolutions) {
        	        	EvaluateComplete(completedSolution);
        	        }
        		}
        		
        		if (needStop){
        			StopOptimization();
        	    }
        	} else {
        		currentSolution = optimizationSolution;
				try {
	        		runIteration(optimizationSolution.GetIteration());
				} catch (Throwable e) {
					ErrorLogger.handle(e);
					error = e;
				}
	        	
				if (error != null || isPauseRequested()) {
					StopOptimization();
				}
        	}
        }
        
        /**
         * Returns null, not an empty array, when nothing is pending. Callers check for null.
         */
        private COptQuestSolution[] drainPendingSolutions() {
        	COptQuestSolution[] array = null;
        	synchronized(pendingSolutions) {
				if (!pendingSolutions.isEmpty()) {
					array = pendingSolutions.toArray(new COptQuestSolution[pendingSolutions.size()]);
					pendingSolutions.clear();
				}
			}
			return array;
        }

		/**
		 * Records the last reported solution for the getters. onAfterIteration fires according to
		 * the replication rule in notifyIterationFinished.
		 */
		@Override
        public void MonitorStatus(COptQuestSolution optimizationSolution) throws COptQuestException {
        	monitoredSolution = optimizationSolution;
        	notifyIterationFinished();
        }
               
        /**
         * Called from a worker thread once a task completes. notify wakes the Evaluate call that
         * is blocked waiting for a result.
         */
        void addPendingSolution(COptQuestSolution optimizationSolution) {
        	synchronized(pendingSolutions) {
				pendingSolutions.add(optimizationSolution);
				pendingSolutions.notify();
			}
        }
    }
	
	/**
	 * Forwards the optimizer's Evaluate and MonitorStatus calls to the callback, together with the
	 * engine given at creation.
	 */
	private static final class CallbackOptimization extends COptQuestOptimization {

		private final OptimizationCallback callback;
		private final Engine engine;
		
		public CallbackOptimization(Engine engine, OptimizationCallback callback) {
			this.engine = engine;
			this.callback = callback;
		}
		
		public CallbackOptimization(Engine engine, OptimizationCallback callback, int length) {
			super(length);
			
			this.engine = engine;
			this.callback = callback;
		}

		@Override
		public void Evaluate(COptQuestSolution optimizationSolution) throws COptQuestException {
			callback.evaluate(this, optimizationSolution, engine);
		}
		
		@Override
		public void MonitorStatus(COptQuestSolution optimizationSolution) throws COptQuestException {
			callback.monitorStatus(this, optimizationSolution, engine);
		}
		
	}
    
	/**
	 * One solution evaluated on a worker engine. Each stage stores any failure in the experiment's
	 * shared error field instead of throwing; the optimizing thread sees it on its next Evaluate
	 * and stops the search.
	 */
	private class EvaluationTask extends EngineTask {
		
		private static final long serialVersionUID = -7432621812134438590L;
		
		/**
		 * Transient, and writeObject below always throws, so a task is never serialized.
		 */
		private final transient OptimizationSolver optimization;
		private final transient COptQuestSolution solution;

		EvaluationTask(OptimizationSolver optimization, COptQuestSolution solution) {
			super(true, true);
			
			this.optimization = optimization;
			this.solution = solution;
		}
		
		@Override
		void prepareEngine() {
			engine.interrupted = false;
			stepCounter.addAndGet(engine.getStep());
        	try {
        		engine.resetBeforeStart();

            	//create and start the model and run it to end or pause
            	Agent root = createRootAgent(engine);
            	setupRootParameters((ROOT) root, isLoadRootFromSnapshot());
            	prepareRootAgent(root);
            	if (engine.getState() == Engine.IDLE) {
            		engine.start(root);
            	}
			} catch (Throwable e) {
				 ErrorLogger.handle(e);
				 error = e;
			}
		}

		@Override
		void runEngine() {
			try {
	        	engine.runFast();
	
	        	if (engine.getState() == Engine.ERROR)
	        		throw new RuntimeException(SharedUtils.formatSafe(Messages.iterationFailed, getCurrentIteration()));
	        	if (engine.getState() == Engine.PAUSED)
	        		throw new RuntimeException(SharedUtils.formatSafe(Messages.iterationPaused, getCurrentIteration()));
			} catch (Throwable e) {
				ErrorLogger.handle(e);
				error = e;
        	}
		}
		
		@Override
		void finishEngine() {
			try {
				checkAgentAllowed(engine.getRoot());
			} catch (Throwable e) {
				ErrorLogger.handle(e);
				error = e;
			}
			// The engine is stopped even when the agent check fails.
			engine.stop();
		}
		
		@Override
		void notifyCompletion() {
			// Hands the solution to the solver's pending list and wakes a waiting Evaluate.
			optimization.addPendingSolution(solution);		
		}
		
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			throw new RuntimeException(Messages.serializationNotSupported);
		}
		
	}
}
