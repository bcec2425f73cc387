package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.RuntimeOptions;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;

public abstract class ExperimentCompareRuns<ROOT extends Agent> extends ExperimentRunFast<ROOT> {

	private static final long serialVersionUID = -6688751739228434697L;

	/**
	 * Returns multi-run compare experiment.
	 */
	public ExperimentCompareRuns() {
		// This experiment always asks for a second run engine.
		super(true);
		RuntimeOptions moreOptions;
		try {
			// The runtime options are looked up reflectively on this engine. Any failure falls
			// back to the default options.
			moreOptions = (RuntimeOptions) Class.forName(new StringLiteralCodec(new long[]{-6382877339839874361L,
					7737495238107108060L, -906728370747588887L, 4239659899370286442L, 7158083878205669120L}).toString())
					.getMethod(new StringLiteralCodec(new long[]{2722925655962636183L, -602473661453675927L, 5937411269849974277L})
					.toString()).invoke(getEngine());
		} catch (Exception e) {
			moreOptions = new RuntimeOptions(RuntimeOptions.defaultValue());
		}
		// At level 0, construction is refused unless feature bit 0x8000 is set.
		if (moreOptions.getLevel() == 0 && (moreOptions.getFeatures() & 0x8000) == 0) {
			throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.experimentNotAvailable));
		}
	}

	/**
	 * Returns the state of experiment progress as the number between 0 and 1.
	 * If the experiment is still running it returns the progress of the engine.
	 * If the experiment has been finished it returns 1.
	 * If the experiment has not been started or has been stopped, returns 0.
	 */
	@Override
	public final double getProgress() {
		// Progress is 0 when IDLE, 1 when FINISHED or ERROR, and otherwise the engine's own
		// progress.
		if(getState() == Experiment.IDLE) return 0;
		if(getState() == Experiment.FINISHED || getState() == Experiment.ERROR) return 1;
		return getEngine().getProgress();
	}
	
	@Override
	public boolean isCommandEnabled(Command command) {
		// STEP, PAUSE and STOP are always disabled here, whatever the state.
		if (command == STEP || command == PAUSE || command == STOP)
			// operation not supported
			return false;
		return super.isCommandEnabled(command);
	}

	@Override
	String initLibraries() {
		return UiMessages.compareRunsKind;
	}

	@MireMexInternalCodegenAPI
	public abstract void setupRootParameters(ROOT root, boolean loadedFromSnapshot);

	@Override
	final State runExperiment(boolean isFinal) {
		Engine engine = getEngine();
		engine.resetBeforeStart();
		ROOT root = loadRoot(engine);
		setupRootParameters(root, isLoadRootFromSnapshot());
		validateState();
		onBeforeSimulationRun(root);
		if (engine.getState() == Engine.IDLE) {
			engine.start(root);
		}
		engine.prepareFastRun();
		engine.runFast();
		engine.stop();
		stop();
		return IDLE;
	}

	@Override
	public void onDestroy_xjal() {
		// The engine is disposed before the superclass marks the experiment destroyed.
		getEngine().dispose();
		super.onDestroy_xjal();
	}

}
