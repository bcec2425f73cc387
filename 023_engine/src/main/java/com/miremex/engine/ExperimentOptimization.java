/*
 * Runs an OptQuest optimization as a multiple-runs experiment. Each solution the optimizer
 * proposes is evaluated by running the simulation model with root parameters taken from that
 * solution, and the model writes back objective and requirement values. initQueues builds the
 * OptimizationRun and its user-controlled objective, the header methods register variables,
 * constraints, requirements and suggested solutions, and runExperiment then starts the search,
 * which calls back Evaluate and MonitorStatus. Evaluation happens either inline on the optimizer
 * thread or as SolutionTasks on a RunnerThreadPool whose finished solutions are queued back to
 * Evaluate. Errors from either path are parked in pendingError and rethrown after the optimizer
 * stops.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;
import com.opttek.optquest.COptQuestConstraint;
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
 * Base class for MireMex optimization experiment, see
 * {@link com.miremex.engine.ExperimentMultipleRuns} for more details on 
 * running multiple simulations inside a single experiment.
 * Simulation model results can be used as optimization goals and for this the
 * model returns a single scalar value as the objective function.
 * For optimization, the engine uses the OptQuest library. 
 * 
 * @see com.miremex.engine.ExperimentMultipleRuns
 */
public abstract class ExperimentOptimization<ROOT extends Agent>
    extends ExperimentMultipleRuns<ROOT> {

  private static final long serialVersionUID = 1742924454996294018L;

  /**
   * Created by initQueues and null before that. The current-solution getters check for null, but
   * the best and selected getters dereference it directly, so they need initQueues to have run
   * first.
   */
  private transient OptimizationRun optimization;
  /**
   * Holds the last error recorded by a worker task or by sequential evaluation. It is volatile so
   * the optimizer thread sees writes from workers; Evaluate stops the search when it is set, and
   * runExperiment clears it at start and rethrows it at the end.
   */
  private transient volatile Throwable pendingError;


  // ------------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------------

  public ExperimentOptimization() {
    // The default constructor requires root storage.
    this(true);
  }

  public ExperimentOptimization(boolean mustUseRootStorage) {
    // With root storage required and more than one processor, the superclass gets false and a
    // thread pool is built for parallel evaluation. For example, true on 4 processors gives
    // super(false) plus a pool, true on 1 processor gives super(true) and no pool, and false
    // always gives super(true) and no pool.
    super(!mustUseRootStorage || EngineUtils.getProcessorCount() == 1);
    evaluators = mustUseRootStorage && EngineUtils.getProcessorCount() > 1
        ? new RunnerThreadPool(this, false) : null;
  }

  @Override
  public boolean isCommandEnabled(Command command) {
    // Snapshot commands are disabled for optimization experiments; all other commands defer to the
    // superclass.
    switch (command) {
      case OPEN_SNAPSHOT:
      case SAVE_SNAPSHOT:
        return false;

      default:
        return super.isCommandEnabled(command);
    }
  }

  @Override
  public final double getProgress() {
    // Any superclass progress above 1 is reported as 1.
    return Math.min(super.getProgress(), 1);
  }

  /**
   * Returns whether optimization already exists.
   */
  public boolean doesOptimizationExist() {
    return optimization != null;
  }

  // ------------------------------------------------------------------------
  // Optimization API
  // ------------------------------------------------------------------------

  /**
   * Returns planned maximum number of iterations.
   */
  @Override
  public int getMaximumIterations() {
    // Reports -1 until initQueues has created the optimization.
    return optimization != null ? optimization.GetMaximumIterations() : -1;
  }

  /**
   * Returns current iteration number.
   */
  @Override
  public int getCurrentIteration() {
    if(optimization == null) {
      return -1;
    }
    // In parallel mode this yields the solution of the task run by the calling worker thread; on
    // any other thread, or in sequential mode, solution stays null and the value comes from
    // monitoredSolution, the last one passed to MonitorStatus.
    COptQuestSolution solution = waitForRunThread()
        ? optimization.getCurrentSolution() : null;
    return solution != null ? solution.GetIteration() : (
        optimization.monitoredSolution != null
            ? optimization.monitoredSolution.GetIteration() : -1
    );
  }

  /**
   * Returns number of completed iterations.
   */
  @Override
  public int getNumberOfCompletedIterations() {
    // Reports 0 rather than -1 before the optimization exists.
    return optimization != null ? optimization.GetNumberofCompletedIterations() : 0;
  }

  /**
   * Returns whether the solution during current iteration is best found.
   */
  public boolean isCurrentSolutionBest() {
    int iteration = getCurrentIteration();
    // The iteration >= 0 test short-circuits when there is no optimization, so getBestIteration,
    // which dereferences it, is not reached, and two -1 values never count as a match.
    return iteration >= 0 && iteration == getBestIteration();
  }

  /**
   * Returns current simulation replications number.
   */
  @Override
  public int getCurrentReplication() {
    try {
      if(optimization == null) {
        return -1;
      }
      // Same current-then-monitored fallback as getCurrentIteration, with -1 when neither solution
      // exists.
      COptQuestSolution solution = waitForRunThread()
          ? optimization.getCurrentSolution() : null;
      return solution != null ? solution.GetReplication() :
          (optimization.monitoredSolution != null
              ? optimization.monitoredSolution.GetReplication() : -1);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns current iteration objective function value.
   */
  public double getCurrentObjectiveValue() {
    try {
      if(optimization == null) {
        return Double.NaN;
      }
      // NaN means there is no optimization, no current solution and no monitored solution.
      COptQuestSolution solution = waitForRunThread()
          ? optimization.getCurrentSolution() : null;
      return solution != null ? solution.GetObjectiveValue() :
          (optimization.monitoredSolution != null
              ? optimization.monitoredSolution.GetObjectiveValue() : Double.NaN);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns parameter value for the current iteration.
   */
  public double getCurrentParamValue(COptQuestVariable variable) {
    if(optimization == null) {
      return Double.NaN;
    }
    try {
      // Unlike the other current getters, this calls getCurrentSolution in both modes, so in
      // sequential mode it sees the solution stored by Evaluate.
      COptQuestSolution solution = optimization.getCurrentSolution();
      return solution != null ? solution.GetVariableValue(variable) :
          (optimization.monitoredSolution != null
              ? optimization.monitoredSolution.GetVariableValue(variable) : Double.NaN);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns whether current solution is feasible.
   */
  public boolean isCurrentSolutionFeasible() {
    try {
      // Only the monitored solution is consulted; the NullPointerException catch turns a missing
      // optimization into false.
      return optimization.monitoredSolution != null
          && optimization.monitoredSolution.IsFeasible();
    }catch (NullPointerException e){
      return false;
    }
    catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns number of the best iteration.
   */
  public int getBestIteration() {
    // Reads the best solution twice, once for the null check and once for its iteration; -1 when
    // there is none.
    return optimization.GetBestSolution() != null
        ? optimization.GetBestSolution().GetIteration() : -1;
  }

  /**
   * Returns replications number within the best iteration.
   */
  public int getBestReplicationsNumber() {
    try {
      return optimization.GetBestSolution() != null
          ? optimization.GetBestSolution().GetReplication() : -1;
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns the best objective function value.
   */
  public double getBestObjectiveValue() {
    try {
      return optimization.GetBestSolution() != null
          ? optimization.GetBestSolution().GetObjectiveValue() : Double.NaN;
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns parameter value for the best iteration.
   */
  public double getBestParamValue(COptQuestVariable variable) {
    try {
      return optimization.GetBestSolution() != null
          ? optimization.GetBestSolution().GetVariableValue(variable) : Double.NaN;
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns whether best solution is feasible.
   */
  public boolean isBestSolutionFeasible() {
    try {
      return optimization.GetBestSolution() != null
          && optimization.GetBestSolution().IsFeasible();
    }catch (NullPointerException e){
      return false;
    }
    catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns number of the best feasible iteration or -1 if all are infeasible.
   * @deprecated Use getBestIteration() instead.
   */
  @Deprecated
  public int getBestFeasibleIteration() {
    // Returns the best iteration only when the best solution is feasible, and -1 otherwise.
    return isBestSolutionFeasible() ? optimization.GetBestSolution().GetIteration() : -1;
  }

  private RuntimeException wrapException(COptQuestException e){
    // Turns an OptQuest exception into an unchecked one carrying its description.
    return buildException(e.Description(), e);
  }
  
  private RuntimeException buildException(String description, COptQuestException e){
    final int errorNum = e.ErrorNumber();
    // Only these four OptQuest error numbers get the extended message with details and advice; any
    // other number keeps the description unchanged.
    if(errorNum == -15203 || errorNum == -15202 || errorNum == -15201 || errorNum == -15200){
      description = String.format(UiMessages.OPTQUEST_ERROR_FORMAT, description, UiMessages.OPTQUEST_ERROR_DETAILS,
        UiMessages.OPTQUEST_ERROR_ADVICE);
    }
    return new RuntimeException(description);
  }

  /**
   * Returns replications number within the best feasible iteration.
   * Returns -1 if all iterations are infeasible.
   * @deprecated Use getBestReplicationsNumber() instead.
   */
  @Deprecated
  public int getBestFeasibleReplicationsNumber() {
    try {
      return isBestSolutionFeasible() ? optimization.GetBestSolution().GetReplication() : -1;
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns objective function value for the best feasible iteration.
   * Returns NaN if all iterations are infeasible.
   * @deprecated Use getBestObjectiveValue() instead.
   */
  @Deprecated
  public double getBestFeasibleObjectiveValue() {
    try {
      return isBestSolutionFeasible()
          ? optimization.GetBestSolution().GetObjectiveValue()
          : Double.NaN;
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns parameter value for the best feasible iteration.
   * Returns NaN if all iterations are infeasible.
   * @deprecated Use getBestParamValue() instead.
   */
  @Deprecated
  public double getBestFeasibleParamValue(COptQuestVariable variable) {
    try {
      return isBestSolutionFeasible()
          ? optimization.GetBestSolution().GetVariableValue(variable)
          : Double.NaN;
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Sets the Nth variant for best found models.
   * @param n - index of the solution to select.
   */
  public void selectNthBestSolution(int n) {
    try {
      // Stores the n-th best solution so the getSelectedNthBest methods below can read it; until
      // this is called they return -1, NaN or false.
      optimization.selectedSolution = optimization.GetNthBestSolution(n);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns number of Nth best iteration.
   * @see #selectNthBestSolution(int)
   */
  public int getSelectedNthBestIteration() {
    return optimization.selectedSolution != null ?
        optimization.selectedSolution.GetIteration() : -1;
  }

  /**
   * Returns replications number of Nth best iteration.
   * @see #selectNthBestSolution(int)
   */
  public int getSelectedNthBestReplicationsNumber() {
    try {
      return optimization.selectedSolution != null
          ? optimization.selectedSolution.GetReplication() : -1;
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns objective function value for Nth best iteration.
   * Returns NaN if no solution is selected.
   * @see #selectNthBestSolution(int)
   */
  public double getSelectedNthBestObjectiveValue() {
    try {
      return optimization.selectedSolution != null
          ? optimization.selectedSolution.GetObjectiveValue() : Double.NaN;
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns parameter value for Nth best iteration.
   * @see #selectNthBestSolution(int)
   */
  public double getSelectedNthBestParamValue(COptQuestVariable variable) {
    try {
      return optimization.selectedSolution != null
        ? optimization.selectedSolution.GetVariableValue(variable) : Double.NaN;
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  /**
   * Returns whether Nth best iteration solution is feasible.
   * @see #selectNthBestSolution(int)
   */
  public boolean isSelectedNthBestSolutionFeasible() {
    try {
      return optimization.selectedSolution != null
          && optimization.selectedSolution.IsFeasible();
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  @MireMexInternalAPI
  public COptQuestOptimization getOptimization_xjal() {
    return optimization;
  }

  // ------------------------------------------------------------------------
  // Header API
  // ------------------------------------------------------------------------

  public void setObjectiveMinimize() {
    // objective is created in initQueues, so the direction can only be set after that.
    objective.SetMinimize();
  }

  public void setObjectiveMaximize() {
    objective.SetMaximize();
  }

  public void setParameterVariableName(COptQuestVariable parameter, String value) {
    parameter.SetName(value);
  }

  public void setParameterVariableLowerBound(COptQuestVariable parameter, double value) {
    try {
      parameter.SetLowerBound(value);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  public void setParameterVariableUpperBound(COptQuestVariable parameter, double value) {
    try {
      parameter.SetUpperBound(value);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  public void setParameterVariableSuggestedValue(COptQuestVariable parameter, double value) {
    try {
      // The suggested solution is created on first use and collects variable values until
      // addSuggestedSolution submits it.
      if (optimization.suggestedSolution == null) {
        optimization.suggestedSolution = optimization.CreateSolution();
      }
      optimization.suggestedSolution.SetVariableValue(parameter, value);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  public void setParameterVariableStepSize(COptQuestVariable parameter, double value) {
    try {
      parameter.SetStepSize(value);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  public void addParameterVariable(COptQuestVariable value) {
    try {
      optimization.AddVariable(value);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  public void addSuggestedSolution() {
    try {
      // The finally block clears the pending suggestion even when submission fails, so the next
      // suggested value starts a fresh solution.
      optimization.AddSuggestedSolution(optimization.suggestedSolution);
    } catch (COptQuestException e) {
      throw wrapException(e);
    } finally {
      optimization.suggestedSolution = null;
    }
  }

  public void setLinearConstraintRHS(COptQuestConstraint constraint, double rhs) {
    constraint.SetRHS(rhs);
  }

  public void addLinearConstraintVariable(
      COptQuestConstraint constraint, COptQuestVariable variable, double value) {
    try {
      constraint.AddVariable(variable, value);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  public void addConstraint(COptQuestConstraint constraint) {
    optimization.AddConstraint(constraint);
  }

  public void setConstraintEquation(COptQuestStringConstraint constraint, String expression) {
    constraint.SetEquation(expression);
  }

  public void addConstraint(COptQuestStringConstraint constraint) {
    try {
      optimization.AddConstraint(constraint);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  public void setRequirementLowerBound(COptQuestRequirement requirement, double value) {
    // A lower-bound requirement is one-sided: the upper bound is opened to positive infinity.
    requirement.SetLowerBound(value);
    requirement.SetUpperBound(Double.POSITIVE_INFINITY);
  }

  public void setRequirementUpperBound(COptQuestRequirement requirement, double value) {
    // The mirror case: the lower bound is opened to negative infinity.
    requirement.SetLowerBound(Double.NEGATIVE_INFINITY);
    requirement.SetUpperBound(value);
  }

  public void addRequirement(COptQuestRequirement requirement) {
    try {
      optimization.AddRequirement(requirement);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  // ------------------------------------------------------------------------
  // Evaluator API
  // ------------------------------------------------------------------------

  public void setCurrentObjectiveValue(double value) {
    // Needs a current solution: on a worker thread running a SolutionTask in parallel mode, or
    // inside Evaluate in sequential mode. Elsewhere getCurrentSolution returns null and this call
    // fails.
    optimization.getCurrentSolution().SetObjectiveValue(objective, value);
  }

  public void setCurrentRequirementValue_xjal(
      COptQuestRequirement requirement, double value) {
    try {
      optimization.getCurrentSolution().SetRequirementValue(requirement, value);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  public void stopOptimization() {
    // Asks OptQuest to end the search.
    optimization.StopOptimization();
  }

  // ------------------------------------------------------------------------
  // Engine adapter classes
  // ------------------------------------------------------------------------

  private class OptimizationRun extends COptQuestOptimization {

    /**
     * currentSolution is used only in sequential mode, while monitoredSolution is written by
     * MonitorStatus. Both are volatile because getters read them from other threads.
     */
    private volatile COptQuestSolution currentSolution = null;
    private volatile COptQuestSolution monitoredSolution = null;

    /**
     * selectedSolution is set by selectNthBestSolution, and suggestedSolution is assembled by
     * setParameterVariableSuggestedValue.
     */
    private COptQuestSolution selectedSolution = null;
    private COptQuestSolution suggestedSolution = null;

    /**
     * Becomes true on the first Evaluate call and is never reset here. runExperiment uses it to
     * decide between a fresh Optimize and OptimizeAdditional.
     */
    private boolean evaluating = false;

    /**
     * Hands finished solutions from worker threads (via onResume) to the optimizer thread. Every
     * access synchronizes on the list itself.
     */
    private final ArrayList<COptQuestSolution> solutionQueue =
        new ArrayList<COptQuestSolution>();

    OptimizationRun() {
      super(999999999);

      if (waitForRunThread()) {
        // Requests processor count plus one evaluations, for example 5 on a 4-processor machine;
        // Math.ceil does not change an int sum.
        SetEvaluate((int) Math.ceil(EngineUtils.getProcessorCount() + 1));
      }
    }

    /**
     * In parallel mode several solutions are in flight at once, so the current one is found
     * through the task of the calling worker thread. Non-worker threads get null.
     */
    COptQuestSolution getCurrentSolution() {
      if (waitForRunThread()) {
        // take the solution of the task run by the current worker thread
        Thread thread = Thread.currentThread();
        if (thread instanceof RunnerThreadPool.WorkerThread) {
          PrioritizedTask task = ((RunnerThreadPool.WorkerThread) thread).currentTask();
          if (SolutionTask.class.isInstance(task)) {
            return ((SolutionTask) task).solution;
          }
        }
        return null;
      }
      // trivial version for sequential execution
      return currentSolution;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void Evaluate(COptQuestSolution currentSolution)
        throws COptQuestException
    {
      // Marks that the search has started evaluating, which later lets runExperiment resume with
      // OptimizeAdditional.
      evaluating = true;

      if (waitForRunThread()) {
        COptQuestSolution[] processed = null;

        // enqueue new solution (unless this is a kick-off Evaluate() call)
        if (currentSolution != null) {
          // A null argument is the kick-off call, which has no solution to enqueue.
          evaluators.enqueue(new SolutionTask(this, currentSolution));
        }
        // On error or interrupt this is the final pass. It waits until the pool's queue is empty
        // and its workers are idle so every started task has returned its solution, then drains
        // them all.
        boolean isLast = pendingError != null || isInterruptRequested();
        if (isLast) {
          evaluators.awaitQueueEmpty();
          evaluators.waitUntilIdle();
          processed = drainSolutions();
        }
        else if (currentSolution != null) {
          // steady state: just process outstanding solutions
          processed = drainSolutions();
        }
        else {
          // kick-off state: waiting for first solution
          boolean interrupted = false;
          // The kick-off call blocks until a worker queues at least one solution. An interrupt
          // leaves processed null, so nothing is completed.
          synchronized(solutionQueue) {
            while(solutionQueue.isEmpty()) {
              try {
                solutionQueue.wait();
              } catch (InterruptedException ex) {
                interrupted = true;
                break;
              }
            }
            if (!interrupted) {
              processed = solutionQueue.toArray(
                  new COptQuestSolution[solutionQueue.size()]);
              solutionQueue.clear();
            }
          }

        }
        if (processed != null) {
          // complete the collected solutions outside the lock
          for (COptQuestSolution solution : processed) {
            // Completing outside the lock lets workers keep adding solutions while OptQuest
            // handles these.
            EvaluateComplete(solution);
          }
        }

        if (isLast) {
          // Stops only after the drained solutions have been completed, so their results reach the
          // optimizer.
          StopOptimization();
        }
      }
      // trivial version for sequential execution
      else {
        // Sequential mode runs one iteration inline. Any error except ThreadDeath is recorded
        // instead of thrown, so StopOptimization below still runs.
        this.currentSolution = currentSolution;
        try {
          runIteration(currentSolution.GetIteration());
        }
        catch (Throwable e) {
          EngineUtils.rethrowIfThreadDeath(e);
          pendingError = e;
        }
        // stop optimization upon any error or on pause
        if (pendingError != null || isInterruptRequested()) {
          StopOptimization();
        }
      }
    }

    private COptQuestSolution[] drainSolutions() {
      // Returns null, not an empty array, when nothing is queued; callers check for null.
      COptQuestSolution[] result = null;
      synchronized(solutionQueue) {
        if (!solutionQueue.isEmpty()) {
          result = solutionQueue.toArray(
              new COptQuestSolution[solutionQueue.size()]);
          solutionQueue.clear();
        }
      }
      return result;
    }

    @Override
    public void MonitorStatus(COptQuestSolution currentSolution)
        throws COptQuestException {
      // Records the solution that the current getters fall back to, then fires the per-iteration
      // hook.
      this.monitoredSolution = currentSolution;
      notifyIterationDone();
    }

    void enqueueSolution(COptQuestSolution solution) {
      synchronized (solutionQueue) {
        solutionQueue.add(solution);
        // notify wakes Evaluate while it waits in the kick-off state for the first finished
        // solution.
        solutionQueue.notify();
      }
    }
  }

  // ------------------------------------------------------------------------
  // Engine handles
  // ------------------------------------------------------------------------

  private class SolutionTask extends PrioritizedTask {

    private static final long serialVersionUID = -7432621812134438590L;

    /**
     * Both fields are transient, and writeObject refuses serialization anyway.
     */
    private final transient COptQuestSolution solution;
    private final transient OptimizationRun optimizer;

    SolutionTask(OptimizationRun optimizer, COptQuestSolution solution) {
      super(true, true);
      this.optimizer = optimizer;
      this.solution = solution;
    }

    @Override
    void onStart() {
      // Performs the same setup steps as runIteration, but on a worker's engine. Steps are
      // accumulated before resetBeforeStart, and the engine starts only if it is still idle after
      // onBeforeSimulationRun.
      engine.notifyExperimentOnFinish = false;
      accumulatedSteps.addAndGet(engine.getStep());
      try {
        engine.resetBeforeStart();
        Agent root = loadRoot(engine);
        setupRootParameters(
            (ROOT) root, isLoadRootFromSnapshot());
        onBeforeSimulationRun((ROOT) root);
        if (engine.getState() == Engine.IDLE) {
          engine.start(root);
        }
      }
      catch (Throwable e) {
        EngineUtils.rethrowIfThreadDeath(e);
        pendingError = e;
      }
    }

    @Override
    void execute() {
      try {
        // ERROR and PAUSED end states become exceptions recorded in pendingError;
        // getCurrentIteration here resolves to this task's iteration through the worker thread.
        engine.runFast();
        if (engine.getState() == Engine.ERROR) {
          throw new RuntimeException(String.format(
              UiMessages.SIMULATION_ERROR_AT_ITERATION,
              getCurrentIteration()));
        }
        if (engine.getState() == Engine.PAUSED) {
          throw new RuntimeException(String.format(
              UiMessages.SIMULATION_PAUSED_AT_ITERATION,
              getCurrentIteration()));
        }
      }
      catch (Throwable e) {
        EngineUtils.rethrowIfThreadDeath(e);
        pendingError = e;
      }
    }

    @Override
    void onStop() {
      try {
        // Errors from onEngineFinished are recorded, and engine.stop still runs afterwards.
        onEngineFinished();
      }
      catch (Throwable e) {
        EngineUtils.rethrowIfThreadDeath(e);
        pendingError = e;
      }
      engine.stop();
    }

    @Override
    void onResume() {
      // Returning the solution to the queue is what lets Evaluate call EvaluateComplete on it.
      optimizer.enqueueSolution(solution);
    }

    @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
    private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
      throw new RuntimeException(UiMessages.SERIALIZATION_NOT_SUPPORTED);
    }
  }

  private void notifyIterationDone() {
    // Fires onAfterIteration once per iteration: on every MonitorStatus when replications are off,
    // otherwise only at the last replication. With 3 replications it fires after the third one.
    if (!isUseReplications() || isLastReplication()) {
      onAfterIteration();
    }
  }

  @MireMexInternalCodegenAPI
  public abstract void setupRootParameters(ROOT root, boolean restoreFromSnapshot);

  /**
   * Sequential evaluation of one solution. Exceptions propagate to Evaluate, which records them in
   * pendingError.
   */
  private void runIteration(int iteration) {
    Engine engine = getEngine();
    // Steps from the previous run are added before resetBeforeStart prepares the engine for the
    // next one.
    accumulatedSteps.addAndGet(engine.getStep());
    engine.resetBeforeStart();

    Agent root = loadRoot(engine);
    setupRootParameters((ROOT) root, isLoadRootFromSnapshot());

    onBeforeSimulationRun ((ROOT) root);
    if (engine.getState() == Engine.IDLE) {
      engine.start(root);
    }

    engine.runFast();

    if (engine.getState() == Engine.ERROR) {
      throw new RuntimeException(String.format(
          UiMessages.SIMULATION_ERROR_AT_ITERATION, iteration));
    }

    if (engine.getState() == Engine.PAUSED) {
      throw new RuntimeException(String.format(
          UiMessages.SIMULATION_PAUSED_AT_ITERATION,iteration));
    }

    // The engine is stopped only on normal completion; the ERROR and PAUSED exceptions above skip
    // this.
    engine.stop();

  }

  /**
   * The single user-controlled objective; setCurrentObjectiveValue writes the model's result into
   * it.
   */
  private COptQuestUserControlledObjective objective;

  @Override
  void initQueues() {
    // Each call replaces the run and its objective. A failure to add the objective is only traced,
    // so the superclass initialization below still happens.
    optimization = new OptimizationRun();
    objective = new COptQuestUserControlledObjective();

    try {
      optimization.AddObjective(objective);
    } catch (COptQuestException e) {
      traceln(e.Description());
    }

    super.initQueues();
  }

  @Override
  final String initLibraries() {
    // Returns the library description for optimization experiments.
    return UiMessages.OPTIMIZATION_LIBRARIES;
  }

  @Override
  final State runExperiment(boolean batch) throws Throwable {
    // Clears any error left by an earlier run, so only this run's errors are reported.
    pendingError = null;
    try {
      // A batch run or the first run validates state and calls Optimize, recalculating and
      // restarting the search first if it was already evaluating. A non-batch resume after a pause
      // continues with OptimizeAdditional.
      if (batch || !optimization.evaluating) {
        validateState();
        if (optimization.evaluating) {
          optimization.Recalculate();
          optimization.SearchRestart();
        }
        optimization.Optimize();
      }
      else {
        optimization.OptimizeAdditional();
      }
      // In parallel mode this waits for the pool to drain, so no task is still writing
      // pendingError when it is checked.
      if (waitForRunThread()) {
        evaluators.awaitQueueEmpty();
        evaluators.waitUntilIdle();
      }
    }
    catch (COptQuestException e) {
      // OptQuest errors get the optimization error prefix before the error-number check in
      // buildException.
      String error = String.format(UiMessages.OPTIMIZATION_ERROR_FORMAT,
          e.Description());
      throw buildException(error, e);
    }

    // A recorded simulation error takes priority over the interrupt check. An interrupted run
    // reports PAUSED and skips onAfterExperiment.
    if (pendingError != null) {
      throw EngineUtils.toRuntimeException(pendingError);
    }
    State result = isInterruptRequested()
        ? PAUSED : FINISHED;
    if (result == FINISHED) {
      onAfterExperiment();
    }
    return result;
  }

  /**
   * Passes the given length, adjusted by a value derived from the engine
   * state, to the optimization via reflection. Does nothing when the engine
   * state does not allow it; errors are ignored.
   * @param bufferLength - the buffer length.
   */
  public void setLogBufferLength(int bufferLength) {
    try {
      // The method name is decoded by StringLiteralCodec and looked up by reflection. Any failure,
      // such as a missing method, is swallowed, so this call never throws.
      final int info = getEngine().getVMethodsState().getFlags();
      final int os = getEngine().getVMethodsState().getPlatform();
      // mode 1 proceeds. Modes 2 and 4 proceed only when one of the 0xc bits and bit 0x40000 are
      // set in the flags, and every other mode returns without doing anything.
      switch (mode) {
        case 1:
          break;
        case 2:
        case 4:
          if ((info & 0xc) == 0 || (info & 0x40000L) != 262144L) {
            return;
          }
          break;
        default:
          return;
      }
      // Returns when flag bit 1 or bit 0x20 is set.
      if ((info & 1) == 1 || (info & 0x20) == 32) {
        return;
      }
      // select the value based on the platform
      int magic = os == 8 ? 118 + 3483854 * (info & 0x832e)
          : os == 4 ? 54 + 3537452 * (info & 0x832e)
          : os == 32768 ? 19174 + 27850 * (info & 0x832e)
          : os == 512 ? 742 + 1197574 * (info & 0x832e)
          : 82 + 3564874 * (info & 0x832e);
      // The method is invoked on the current optimization with the given length plus the
      // platform-dependent value.
      OptimizationRun.class
          .getMethod(new StringLiteralCodec(new long[]{5167759378630785915L, -3097016962919321463L,
              -1229271258451640738L}).toString(), int.class)
          .invoke(optimization, bufferLength + magic);
    }
    catch (Exception e) {
      // ignore me
    }
  }

  /**
   * Create optimization based on Miremex model.
   * @return COptQuestOptimization object.
   */
  public static COptQuestOptimization createOptimization(Engine engine) {
    // Same as the two-argument form with no callback, so a successful lookup yields the
    // reflectively built optimization.
    return createOptimization(engine, null);
  }

  public static COptQuestOptimization createOptimization(final Engine engine,
                                                         final OptimizationCallback callback) {
    // the optimization is looked up reflectively and built with a value
    // derived from the engine state; otherwise a plain one is created
    lookup:
    {
      // Any break out of lookup, or any exception, falls through to plain construction below. Type
      // 1 always proceeds, types 2 and 4 need the same flag bits as setLogBufferLength, and other
      // types break out.
      try {
        final int type = engine.getExperimentType();
        final int info = engine.getVMethodsState().getFlags();
        final int os = engine.getVMethodsState().getPlatform();
        switch (type) {
          case 1:
            break;
          case 2:
          case 4:
            if ((info & 0xc) == 0 || (info & 0x40000L) != 262144L) {
              break lookup;
            }
            break;
          default:
            break lookup;
        }
        // The derived value is used only when neither flag bit 1 nor bit 0x20 is set; otherwise
        // the plain path below is taken.
        if ((info & 1) != 1 && (info & 0x20) != 32) {
          // select the value based on the platform
          int magic = os == 8 ? 181 + 3484102 * (info & 0x832e)
              : os == 4 ? 69 + 3537704 * (info & 0x832e)
              : os == 32768 ? 18661 + 27852 * (info & 0x832e)
              : 229 + 1197660 * (info & 0x832e);

          // Without a callback, the class named by the decoded string is built through its int
          // constructor. With a callback, the derived value goes to CallbackOptimization instead.
          if(callback == null)
          	return (COptQuestOptimization) Class.forName(new StringLiteralCodec(
				new long[]{7353344537016962247L, 4018978458984594559L, 1264804161592306261L,
				 -564353385903799469L, -6385404564513974589L, 7895185153675571499L, 6379758701488073479L}).toString()).getConstructor(int.class)
                .newInstance(magic);
          else
          	return new CallbackOptimization(engine,callback,magic);
        }
      }
      catch (Exception e) {
        // ignore me
      }
    }
    // Plain fallback, with the callback wrapper used when a callback was given.
    if(callback == null)
    	return new COptQuestOptimization();
    else
    	return new CallbackOptimization(engine, callback);
  }

	/**
	 * Forwards OptQuest's Evaluate and MonitorStatus calls to the callback, passing this
	 * optimization and the engine, so the evaluation logic lives entirely outside this class.
	 */
	private static final class CallbackOptimization extends COptQuestOptimization{

		private final OptimizationCallback callback;
		private final Engine engine;

		public CallbackOptimization(Engine engine, OptimizationCallback callback){
			this.engine = engine;
			this.callback = callback;
		}

		public CallbackOptimization(Engine engine, OptimizationCallback callback, int magic){
			super(magic);
			this.engine = engine;
			this.callback = callback;
		}

		@Override
		public void Evaluate(COptQuestSolution currentSolution)
				throws COptQuestException{
			callback.evaluate(this, currentSolution, engine);
		}

		@Override
		public void MonitorStatus(COptQuestSolution currentSolution)
				throws COptQuestException{
			callback.monitorStatus(this, currentSolution, engine);
		}
	}

  @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    throw new RuntimeException(UiMessages.SERIALIZATION_NOT_SUPPORTED);
  }

  @SuppressWarnings({"UnusedDeclaration", "JavaDoc"})
  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    in.defaultReadObject();
    throw new RuntimeException(UiMessages.SERIALIZATION_NOT_SUPPORTED);
  }

  @Override
  public void setUseReplications(boolean useReplications) {
    try {
      // Replication settings live in the optimization, so these need initQueues to have run.
      optimization.SetUseReplications(useReplications);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  @Override
  public final boolean isUseReplications() {
    try {
      return optimization.GetUseReplications();
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  @Override
  public void setFixedReplicationsNumber(int replicationsNumber) {
    try {
      // A fixed count sets minimum and maximum to the same value with confidence mode 0 and zero
      // half-width; for example, 5 gives minimum 5 and maximum 5.
      objective.SetReplicationConfidence(
          0, CONFIDENCE_LEVEL_80.getOptQuestConstant(), 0);
      optimization.SetMinimumReplications(replicationsNumber);
      optimization.SetMaximumReplications(replicationsNumber);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  @Override
  public void setVariableReplicationsNumber(int minimumReplications,
                                            int maximumReplications,
                                            ConfidenceLevel confidenceLevel,
                                            double confidenceHalfWidth) {
    try {
      // A variable count uses confidence mode 1 with the given level and half-width, bounded by
      // the minimum and maximum replication counts.
      objective.SetReplicationConfidence(
          1, confidenceLevel.getOptQuestConstant(), confidenceHalfWidth);
      optimization.SetMinimumReplications(minimumReplications);
      optimization.SetMaximumReplications(maximumReplications);
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

  public void setMaximumIterations(int value) {
    // These stopping and constraint options go straight to the optimization, which must already
    // exist.
    optimization.SetMaximumIterations(value);
  }

  public void setAutoStop(boolean value) {
    optimization.SetAutoStop(value);
  }

  public void setUserControlledStop(boolean value) {
    optimization.SetUserControlledStop(value);
  }
  
  public void setRejectNonLinear(boolean value) {
    optimization.SetRejectNonLinear(value);
  }

  @Override
  public boolean isLastReplication() {
    try {
      if(optimization == null){
        return false;
      }
      // Same current-then-monitored fallback as the other current getters; false when neither
      // solution exists.
      COptQuestSolution solution = waitForRunThread()
          ? optimization.getCurrentSolution() : null;
      return solution != null ? solution.IsLastReplication() :
          (optimization.monitoredSolution != null
              && optimization.monitoredSolution.IsLastReplication());
    } catch (COptQuestException e) {
      throw wrapException(e);
    }
  }

}
