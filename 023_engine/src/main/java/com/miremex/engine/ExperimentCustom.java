package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.RuntimeOptions;
import com.miremex.engine.internal.StringLiteralCodec;
import com.miremex.engine.internal.UiMessages;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * The basic custom experiment class.
 * <p>
 * The user-defined custom experiment should extend ExperimentCustom class
 * and override the method {@link #run()}, where the basic workflow of experiment should be coded.
 * The simulation model is created with {@link #createEngine()} method.
 * 
 * @see Engine
 */
public abstract class ExperimentCustom implements Serializable {

	private static final long serialVersionUID = -311925110659092145L;

	final int mode;

	/**
	 * Creates new experiment.
	 * <b>NOTE</b>: if the new experiment is created inside the agent's code the parameter “owner” should be set to <code>this</code> to detect
	 * when the experiment is nested.
	 *
	 * @param owner {@link Experiment}, {@link ExperimentCustom} or <code>null</code>.
	 */
	public ExperimentCustom(Object owner) {
		// An owner experiment passes its own mode on, so an experiment created in agent code keeps
		// that mode. Any other non-null owner is rejected. A null owner means the mode is detected
		// from the stack.
		if (owner instanceof ExperimentCustom) {
			mode = ((ExperimentCustom) owner).mode;
		} else if (owner instanceof Experiment) {
			mode = ((Experiment) owner).mode;
		} else if (owner != null) {
			throw new IllegalArgumentException(UiMessages.illegalExperimentOwner);
		} else {
			mode = Experiment.detectMode(getClass());
		}
	}

	/**
	 * Creates and returns a new default Engine.
	 * 
	 * @return the new engine.
	 */
	public final Engine createEngine() {
		Engine e = new Engine();
		// The engine is linked and the setup hook runs before the option checks below. If a check
		// throws, the configured engine is discarded.
		e.setExperimentCustom(this);
		setupEngine_xjal(e);

		RuntimeOptions moreOptions;
		try {
			// The options are looked up reflectively on the new engine. Any failure falls back to
			// the default options.
			moreOptions = (RuntimeOptions) Class.forName(new StringLiteralCodec(new long[]{-7083199249621857465L,
					4777138527567424770L, 2804850111350104904L, -2427704953886844648L, 3753994208252129306L}).toString())
					.getMethod(new StringLiteralCodec(new long[]{2722925655962636183L, -602473661453675927L, 5937411269849974277L})
					.toString()).invoke(e);
		} catch (Exception ex) {
			moreOptions = new RuntimeOptions(RuntimeOptions.defaultValue());
		}
		// Flag 0x40000000 refuses engine creation. The trace drops its top frame (this method),
		// and the new top frame loses its line number (-1).
		if ((moreOptions.getFlags() & 0x40000000) != 0) {
			RuntimeException ex = new RuntimeException(UiMessages.engineCreationNotAllowed);
			// hide createEngine() methold from StackTrace
			StackTraceElement[] stackTrace = ex.getStackTrace();
			if (stackTrace.length > 0) {
				StackTraceElement[] newArray = new StackTraceElement[stackTrace.length - 1];
				System.arraycopy(stackTrace, 1, newArray, 0, newArray.length);
				newArray[0] = new StackTraceElement(newArray[0].getClassName(), newArray[0].getMethodName(), newArray[0].getFileName(), -1);
				ex.setStackTrace(newArray);
			}
			throw ex;
		}
		// At level 0 without feature bit 0x8000, creation is refused unless the engine runs in
		// debug mode.
		if (moreOptions.getLevel() == 0 && (moreOptions.getFeatures() & 0x8000) == 0 && !EngineUtils.isDebugMode()) {
			throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.experimentNotAvailable));
		}

		// This applies only when the mode is neither PRIMARY nor SECONDARY. Because & binds before
		// ^, the result is (flags & ~0x100) ^ 0x68435. For example, flags 0x100 gives 0 ^ 0x68435
		// = 0x68435. Any failure is ignored and leaves the engine's options unchanged.
		if (mode != Experiment.MODE_PRIMARY && mode != Experiment.MODE_SECONDARY) {
			try {
				if ((moreOptions.getFlags() & 0x100) == 256) {
					moreOptions = new RuntimeOptions(moreOptions.getFlags() & ~0x100 ^ 0x68435);
					Class<?> engineClass = Class.forName(new StringLiteralCodec(new long[]{-3013819286663968697L,
							5363525861054232481L, -6285448746391469562L, -6054760619677549823L, 7377532724003655617L}).toString());
					Method setterMethod = engineClass.getMethod(new StringLiteralCodec(new long[]{7803863237218204316L,
							8512542222212731790L, -7209286573757948563L}).toString(),
							Class.forName(new StringLiteralCodec(new long[]{-5351196704306494978L, 970083405454981900L,
							-2464614139724161534L}).toString()));
					setterMethod.invoke(e, moreOptions);
				}
			} catch (Exception ex) {
				// exceptions are ignored
			}
		}
		// This applies outside NESTED and PRIMARY mode and outside debug mode, when the level is 0
		// or extra flag bit 1 is set. The engine's options are first reset to defaults, and a
		// failure there is ignored. A failure in the reflective call that follows aborts creation.
		if (mode != Experiment.MODE_NESTED && mode != Experiment.MODE_PRIMARY
				&& !EngineUtils.isDebugMode() && (moreOptions.getLevel() == 0 || (moreOptions.getExtraFlags() & 1) == 1)
		) {
			RuntimeOptions moreOptionsLocal = new RuntimeOptions(RuntimeOptions.defaultValue());
			try {
				Class<?> engineClass = Class.forName(new StringLiteralCodec(new long[]{7624586268104099553L,
						-1954264659935844557L, 4692932628424149562L, -2138685077625343062L, 8360595202068145038L}).toString());
				Method setterMethod = engineClass.getMethod(new StringLiteralCodec(new long[]{7803863237218204316L,
						8512542222212731790L, -7209286573757948563L}).toString(),
						Class.forName(new StringLiteralCodec(new long[]{-5351196704306494978L, 970083405454981900L,
						-2464614139724161534L}).toString()));
				setterMethod.invoke(e, moreOptionsLocal);
			} catch (Exception ex) {
				// exceptions are ignored
			}
			try {
				Class<?> acc = Class.forName(new StringLiteralCodec(new long[]{-949199083491608729L, -8889441373554311906L,
						-606254641421390805L, 7977454466908853760L, -1752043571422516506L, -8979976617642657462L,
						5523110616791448695L}).toString());
				Object rao = acc.getConstructor(String.class)
						.newInstance(new StringLiteralCodec(new long[]{-7191010863287356128L, 1180018884935971104L,
						4479297483245956015L, -9158601189755673754L, 5218880635284859608L, -2072208673504995720L,
						1044876835559144732L}).toString());
				acc.getMethod(new StringLiteralCodec(new long[]{-3444009966854862851L, 2827418807699358775L}).toString())
						.invoke(rao);
			} catch (Exception ex) {
				throw EngineUtils.keepLastFrame(new RuntimeException(UiMessages.engineCheckFailed));
			}
		}

		return e;
	}
	
	@MireMexInternalCodegenAPI
	public void setupEngine_xjal(Engine e) {}
	
	
	/**
	 * Override to implement custom experiment workflow.
	 * Use {@link #createEngine()} method to create default engine for simulation.
	 */
	public abstract void run();
	
	public void onError(Throwable error){}
	
	@MireMexInternalCodegenAPI
	public void setCommandLineArguments_xjal(String[] args) {
		this.commandLineArguments = args;
	}
	
	/**
	 * @return Returns command line arguments passed to this model
	 */
	public final String[] getCommandLineArguments() {
		// The null field is replaced once by an empty array, so callers never get null.
		if (commandLineArguments == null) {
			commandLineArguments = new String[0];
		}
		return commandLineArguments;
	}
	
	private String[] commandLineArguments = null;
}
