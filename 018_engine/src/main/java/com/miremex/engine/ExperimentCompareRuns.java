/*
 * Experiment that runs the model straight through with runFast and allows only RUN plus the
 * results and snapshot commands. The constructor reads the engine's feature flags by reflection,
 * falls back to defaults if that fails, and refuses to build when the level is 0 and bit 15 is
 * clear. runSimulation resets the engine, gets the root, applies root parameters, runs the engine
 * to completion, then stops and returns IDLE.
 */
package com.miremex.engine;

import com.miremex.engine.internal.x.EncodedString;
import com.miremex.engine.internal.x.FeatureFlags;
import com.miremex.engine.internal.x.MessageTemplates;
import com.miremex.engine.internal.x.RuntimeErrors;

public abstract class ExperimentCompareRuns<ROOT extends Agent> 
    extends ExperimentRunFast<ROOT> {

  private static final long serialVersionUID = -6688751739228434697L;

  public ExperimentCompareRuns() {
    super(true);
    // Reads the engine flags reflectively, falling back to the defaults
    FeatureFlags flags;
    try {
      flags = (FeatureFlags) Class.forName(
          new EncodedString(new long[]
              { -6382877339839874361L, 7737495238107108060L, -906728370747588887L,
                  4239659899370286442L, 7158083878205669120L }).toString())
          .getMethod(new EncodedString(new long[]
              { 2722925655962636183L, -602473661453675927L, 5937411269849974277L }).toString()).invoke(getEngine());
    } catch (Exception exc) {
      // Any reflective failure falls back to default flags instead of failing the constructor.
      flags = new FeatureFlags(FeatureFlags.defaultValue());
    }
    if (flags.level() == 0) {
      if ((flags.primaryBits() & (1 << 15)) == 0)
        throw RuntimeErrors.sanitize(new RuntimeException(MessageTemplates.EXPERIMENT_NOT_SUPPORTED));
    }
  }
  
  @Override
  public final double getProgress() {
    // IDLE reports 0, FINISHED and ERROR report 1, and every other state uses the engine's
    // progress.
    if (getState() == IDLE)
      return 0.0;
    if (getState() == FINISHED || getState() == ERROR)
      return 1.0;
    return getEngine().getProgress();
  }
  
  @MireMexInternalCodegenAPI
  public abstract void setupRootParameters(ROOT root, boolean loadFromSnapshot);
    
  @Override
  String getKindName() {
    return MessageTemplates.COMPARE_RUNS_KIND_NAME;
  }
  
  @Override
  public boolean isCommandEnabled(Command command) {
    // STEP, PAUSE and STOP are always disabled; the other commands follow the base class rules.
    if (command == STEP || 
        command == PAUSE ||
        command == STOP)
      return false;
    return super.isCommandEnabled(command);
  }
  
  @Override
  final State runSimulation(boolean stopRequired) {
    Engine engine = getEngine();
    engine.resetBeforeStart();
    ROOT model = loadOrCreateRoot(engine);
    setupRootParameters(model, isLoadRootFromSnapshot());

    prepareRun();
    onBeforeSimulationRun(model);
    
    // The engine is started only when it is IDLE; the block below runs in either case.
    if (engine.getState() == Engine.IDLE)
      engine.start(model);
    {
      engine.checkLicense();
      engine.runFast();
      engine.stop();
    }
    
    // Once the engine has stopped, the experiment's own stop is called, and IDLE is returned as
    // the resulting state.
    stop();
    return IDLE;
  }
  
  @Override
  public void onDestroy_xjal() {
    // The engine's database is disconnected before the parent hook runs.
    getEngine().disconnectDatabase();
    super.onDestroy_xjal();
  }
  
}
