/*
 * Base for experiments that run many iterations, either on one engine or across an EvaluatorPool
 * whose threads each own an Engine. Parallel mode means only that evaluators is non-null; in that
 * mode the engine lookup, step and run totals, progress and host registration go to the per-thread
 * engines, and otherwise they fall back to the superclass. Totals add an offset: baseStep, zeroed
 * by resetRun, and restoredRunCount, read back on deserialization. The mutexes are transient and
 * are rebuilt both in the constructor and after deserialization.
 */
package com.miremex.engine;

import com.miremex.engine.gui.IExperimentHost;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ExperimentMultipleRuns<ROOT extends Agent> extends ExperimentRunFast<ROOT> {

  private static final long serialVersionUID = 2450952192867261035L;

  // базовое значение счётчика шагов, сбрасывается в resetRun()
  final AtomicLong baseStep = new AtomicLong();
  /**
   * Transient, so initMutexes must run after deserialization as well as in the constructor.
   */
  private transient Object mutexRead;
  private transient Object mutexWrite;

  /**
   * Null means sequential; isParallel and every fan-out loop rely on this.
   */
  transient EvaluatorPool evaluators;
  // изменяется на рестоуре, 0 для любых прочих режимов запуска
  private transient int restoredRunCount = 0;

  public final static ConfidenceLevel CONFIDENCE_LEVEL_80 = ConfidenceLevel.CONFIDENCE_LEVEL_80;
  public final static ConfidenceLevel CONFIDENCE_LEVEL_90 = ConfidenceLevel.CONFIDENCE_LEVEL_90;
  public final static ConfidenceLevel CONFIDENCE_LEVEL_95 = ConfidenceLevel.CONFIDENCE_LEVEL_95;
  public final static ConfidenceLevel CONFIDENCE_LEVEL_98 = ConfidenceLevel.CONFIDENCE_LEVEL_98;
  public final static ConfidenceLevel CONFIDENCE_LEVEL_99 = ConfidenceLevel.CONFIDENCE_LEVEL_99;
  public final static ConfidenceLevel CONFIDENCE_LEVEL_99_9 = ConfidenceLevel.CONFIDENCE_LEVEL_99_9;


  public ExperimentMultipleRuns(boolean parallel) {
    super(parallel);
    initMutexes();
  }

  @Override
  public final Engine getEngine() {
    // Model code on an evaluator thread gets that thread's own engine; any other thread gets the
    // main engine.
    if (isParallel()) {
      Thread t = Thread.currentThread();
      if (t instanceof EvaluatorPool.EvaluatorThread){
        return ((EvaluatorPool.EvaluatorThread)t).getEngine();
      }
    }
    return super.getEngine();
  }


  @Override
  public long getStep(){
    // For example, baseStep 10 and two evaluators at steps 5 and 7 give 22.
    long r = baseStep.get();
    if(isParallel()){
      for(EvaluatorPool.EvaluatorThread t : evaluators.getThreads()){
        r += t.getEngine().getStep();
      }
    }else{
      r += super.getStep();
    }
    return r;
  }


  @Override
  void resetRun(){
    super.resetRun();
    baseStep.set(0);
    if(isParallel()){
      evaluators.reset();
    }
  }

  @Override
  public double getProgress() {
    // IDLE gives 0, FINISHED or ERROR gives 1, and an unknown maximum or a negative count gives
    // -1; iteration 4 of 10 means 3 completed, so 0.3.
    if (getState() == IDLE) {
      return 0.0;
    }
    if (getState() == FINISHED || getState() == ERROR) {
      return 1.0;
    }

    int maxProgress = getMaximumIterations();
    if (maxProgress <= 0) {
      return -1.0;
    }

    int curProgress = getNumberOfCompletedIterations();
    if (curProgress < 0) {
      return -1.0;
    }

    return ((double) curProgress) / (double) maxProgress;
  }

  @MireMexInternalAPI
  public double[] getSimulationProgress_xjal(double[] r) {
    if(isParallel()){
      // The caller's array is reused when its length matches the evaluator count; otherwise a new
      // one is made, one slot per evaluator.
      if(r==null || r.length!=evaluators.getThreads().length){
        r = new double[evaluators.getThreads().length];
      }
      int i=0;
      for(EvaluatorPool.EvaluatorThread t : evaluators.getThreads()){
        r[i++] = t.getEngine().getProgress();
      }
    }else {
      if(r==null || r.length!=1){
        r = new double[1];
      }
      r[0] = getEngine().getProgress();
    }
    return r;
  }

  public int getNumberOfCompletedIterations() {
    // The iteration under way is not counted, so at iteration 1 this returns 0.
    return getCurrentIteration() - 1;
  }


  @Override
  public final int getRunCount(){
    if(isParallel()){
      // restoredRunCount holds the total that writeObject saved; the sequential branch does not
      // add it.
      int r = restoredRunCount;
      for(EvaluatorPool.EvaluatorThread t : evaluators.getThreads()){
        r += t.getEngine().getRunCount();
      }
      return r;
    }else{
      return super.getRunCount();
    }
  }



  abstract public int getCurrentIteration();

  abstract public int getMaximumIterations();


  public enum ConfidenceLevel {

    /**
     * Each level carries a constant and a Student table index; the indices run from 0 to 5 in
     * declaration order.
     */
    CONFIDENCE_LEVEL_80(1, 0),
    CONFIDENCE_LEVEL_90(2, 1),
    CONFIDENCE_LEVEL_95(3, 2),
    CONFIDENCE_LEVEL_98(4, 3),
    CONFIDENCE_LEVEL_99(5, 4),
    CONFIDENCE_LEVEL_99_9(6, 5);

    private ConfidenceLevel(int optQuestConstant, int studentTableIndex) {
      this.optQuestConstant = optQuestConstant;
      this.studentTableIndex = studentTableIndex;
    }

    private final int optQuestConstant;
    private final int studentTableIndex;

    @MireMexInternalAPI
    public int getOptQuestConstant() {
      return optQuestConstant;
    }

    @MireMexInternalAPI
    public int getStudentTableIndex() {
      return studentTableIndex;
    }
  }

  abstract public void setVariableReplicationsNumber(
          int initialReplications,
          int maxReplications,
          ConfidenceLevel confidenceLevel,
          double relativePrecision
  );

  abstract public void setFixedReplicationsNumber(
          int numReplications
  );

  abstract public boolean isUseReplications ();

  abstract public void setUseReplications(boolean use);


  abstract public int getCurrentReplication ();

  abstract public boolean isLastReplication ();


  @MireMexInternalCodegenAPI
  public void onAfterIteration() {
  }


  @MireMexInternalCodegenAPI
  public void onAfterExperiment() {
  }

  /**
   * Returns the read mutex (taken from the engine, if there is one)
   */
  @Override
  @MireMexInternalAPI
  public Object getMutexRead_xjal() {
    return mutexRead;
  }

  /**
   * Returns the write mutex (taken from the engine, if there is one)
   */
  @Override
  @MireMexInternalAPI
  public Object getMutexWrite_xjal() {
    return mutexWrite;
  }

  @Override
  @MireMexInternalAPI
  public void registerExperimentHost_xjal(IExperimentHost host) {
    super.registerExperimentHost_xjal(host);
    // хост передаётся также движкам параллельных вычислителей
    if (isParallel()) {
      for (EvaluatorPool.EvaluatorThread t : evaluators.getThreads()) {
        t.getEngine().setExperimentHost(host);
      }
    }
  }

  boolean isParallel(){
    return evaluators != null;
  }

  public int getParallelEvaluatorsCount(){
    return isParallel() ? evaluators.getThreads().length : 1;
  }

  @Override
  public void onDestroy_xjal(){
    // The main engine is destroyed first, then each worker engine, then the superclass cleanup
    // runs.
    super.getEngine().destroy();
    if(isParallel()){
      for(EvaluatorPool.EvaluatorThread t : evaluators.getThreads()){
        t.getEngine().destroy();
      }
    }
    super.onDestroy_xjal();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException  {
    in.defaultReadObject();
    // The read order must match writeObject: the default fields first, then the int.
    restoredRunCount = in.readInt();
    initMutexes();
  }

  private void writeObject(ObjectOutputStream out) throws IOException  {
    out.defaultWriteObject();
    // The run total at save time becomes restoredRunCount on load.
    out.writeInt(getRunCount());
  }

  private void initMutexes(){
    Engine e = super.getEngine();
    // With no engine yet, new private locks are made; otherwise the engine's own locks are shared.
    mutexRead = e!=null ? e.mutexRead : new Object();
    mutexWrite = e!=null ? e.mutexWrite : new Object();
  }
}
