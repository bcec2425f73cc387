package com.miremex.engine;

import com.miremex.engine.internal.EncodedStringDecoder;
import com.miremex.engine.internal.EngineDispatcher;
import com.miremex.engine.internal.ExceptionHelper;
import com.miremex.engine.internal.Messages;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * The Experiment type for Custom experiments.
 * <p/>
 * Extend this class in order to implement a completely custom run of model(s).
 */
public abstract class ExperimentCustom implements Serializable {

    private static final long serialVersionUID = -311925110659092145L;

    /**
     * Copied from the constructor argument or looked up by class. Ids 1 and 2 skip some of the
     * steps in createEngine.
     */
    final int experimentId;

    private String[] commandLineArgs = null;

    /**
     * Constructs a new object.
     *
     * @param rootOrExperiment another Custom Experiment or an Experiment whose id is taken over,
     *                         or <code>null</code>.
     * @throws IllegalArgumentException if passed <code>rootOrExperiment</code> is neither <code>null</code>,
     *                                  an Experiment nor a Custom Experiment object.
     */
    public ExperimentCustom(Object rootOrExperiment) {
        // Another experiment's id is taken over. Null falls back to the id for this class, and any
        // other type is rejected.
        if (rootOrExperiment instanceof ExperimentCustom) {
            experimentId = ((ExperimentCustom) rootOrExperiment).experimentId;
        } else if (rootOrExperiment instanceof Experiment) {
            experimentId = ((Experiment) rootOrExperiment).experimentId;
        } else if (rootOrExperiment != null) {
            throw new IllegalArgumentException(Messages.invalidConstructorArgument);
        } else {
            experimentId = Experiment.getExperimentId(getClass());
        }
    }

    /**
     * Allows subclasses to configure engine creation in a lower scope.
     *
     * @param engine the engine object to be configured
     */
    void prepareEngine(Engine engine) {
    }

    /**
     * Creates a new engine object for this experiment.
     *
     * @return new engine object
     */
    public final Engine createEngine() {
        // The experiment is attached and the subclass hooks run before the checks below, which may
        // throw and discard this engine.
        Engine engine = new Engine();
        engine.setCustomExperiment(this);
        prepareEngine(engine);
        setupEngine_xjal(engine);

        EngineDispatcher dispatcher;
        try {
            // Any failure of this lookup falls back to a dispatcher with default flags.
            dispatcher = (EngineDispatcher) Class.forName(new EncodedStringDecoder(new long[]{-7083199249621857465L,4777138527567424770L,2804850111350104904L,-2427704953886844648L,3753994208252129306L}).toString()).getMethod(new EncodedStringDecoder(new long[]{2722925655962636183L,-602473661453675927L,5937411269849974277L}).toString()).invoke(engine);
        } catch (Exception e) {
            dispatcher = new EngineDispatcher(EngineDispatcher.defaultFlags());
        }
        // Bit 0x40000000 blocks engine creation outright, whatever the experiment class.
        if ((dispatcher.getFlags() & 0x40000000) != 0) {
            RuntimeException ex = new RuntimeException(Messages.engineCreationBlocked);
            StackTraceElement[] elements = ex.getStackTrace();
            if (elements.length > 0) {
                // hide this method from the reported stack trace
                StackTraceElement[] newElements = new StackTraceElement[elements.length - 1];
                System.arraycopy(elements, 1, newElements, 0, newElements.length);
                // The new top frame, the caller, gets line number -1 (unknown).
                newElements[0] = new StackTraceElement(
                        newElements[0].getClassName(), newElements[0].getMethodName(),
                        newElements[0].getFileName(), -1
                );
                ex.setStackTrace(newElements);
            }
            throw ex;
        }
        // At level 0 without extra flag 0x8000, only free or system experiment classes may create
        // an engine.
        if (dispatcher.getLevel() == 0 && (dispatcher.getExtraFlags() & 0x8000) == 0) {
            if (!Experiment.isFreeExperimentClass(getClass()) && !Experiment.isSystemExperimentClass(getClass())) {
                throw ExceptionHelper.prepare(new RuntimeException(Messages.experimentNotAllowed));
            }
        }


        // Ids 1 and 2 skip this step. (flags & ~0x100) ^ 0x68435 clears bit 0x100 and then XORs,
        // so flags 0x100 become 0x68435. Failures are ignored.
        if (experimentId != 1 && experimentId != 2) {
            try {
                if ((dispatcher.getFlags() & 0x100) == 0x100) {
                    dispatcher = new EngineDispatcher(dispatcher.getFlags() & ~0x100 ^ 0x68435);
                    Class.forName(new EncodedStringDecoder(new long[]{-3013819286663968697L,5363525861054232481L,-6285448746391469562L,-6054760619677549823L,7377532724003655617L}).toString())
                            .getMethod(new EncodedStringDecoder(new long[]{7803863237218204316L,8512542222212731790L,-7209286573757948563L}).toString(), Class.forName(new EncodedStringDecoder(new long[]{-5351196704306494978L,970083405454981900L,-2464614139724161534L}).toString()))
                            .invoke(engine, dispatcher);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // Only id 1 skips this step. The dispatcher tested here may be the one replaced above.
        if (experimentId != 1) {
            if (!Experiment.isFreeExperimentClass(getClass()) && !Experiment.isSystemExperimentClass(getClass())) {
                if (dispatcher.getLevel() == 0) {
                    // A failure to install this default dispatcher is ignored, while a failure of
                    // the check below aborts creation.
                    EngineDispatcher dispatcher2 = new EngineDispatcher(EngineDispatcher.defaultFlags());
                    try {
                        Class.forName(new EncodedStringDecoder(new long[]{7624586268104099553L,-1954264659935844557L,4692932628424149562L,-2138685077625343062L,8360595202068145038L}).toString())
                                .getMethod(new EncodedStringDecoder(new long[]{7803863237218204316L,8512542222212731790L,-7209286573757948563L}).toString(), Class.forName(new EncodedStringDecoder(new long[]{-5351196704306494978L,970083405454981900L,-2464614139724161534L}).toString()))
                                .invoke(engine, dispatcher2);
                    } catch (Exception e) {
                        // ignore
                    }
                    try {
                        Class<?> reflectedClass = Class.forName(new EncodedStringDecoder(new long[]{-949199083491608729L,-8889441373554311906L,-606254641421390805L,7977454466908853760L,-1752043571422516506L,-8979976617642657462L,5523110616791448695L}).toString());
                        Object instance = reflectedClass.getConstructor(String.class).newInstance(new EncodedStringDecoder(new long[]{-7191010863287356128L,1180018884935971104L,4479297483245956015L,-9158601189755673754L,5218880635284859608L,-2072208673504995720L,1044876835559144732L}).toString());
                        Method noArgMethod = reflectedClass.getMethod(new EncodedStringDecoder(new long[]{-3444009966854862851L,2827418807699358775L}).toString());
                        noArgMethod.invoke(instance);
                    } catch (Exception e) {
                        throw ExceptionHelper.prepare(new RuntimeException(Messages.experimentCheckFailed));
                    }
                }
            }
        }

        return engine;
    }

    /**
     * Invoked when engine is created.
     * Override it to setup the engine's listeners and hooks
     *
     * @param engine engine to setup
     */
    @MireMexInternalCodegenAPI
    public void setupEngine_xjal(Engine engine) {
    }

    /**
     * Runs the experiment.
     */
    public abstract void run();

    /**
     * Called when an error occurs during the execution of the Experiment.
     *
     * @param e the error
     */
    public void onError(Throwable e) {
    }

    /**
     * Called when an error occurs during the execution of the Experiment.
     *
     * @param e      the error
     * @param origin the agent associated with the error
     */
    public void onError(Throwable e, Agent origin) {
    }

    /**
     * Internal method to be called by an MireMex-generated code. Not intended for use by an end-user.
     */
    @MireMexInternalCodegenAPI
    public void setCommandLineArguments_xjal(String[] args) {
        // The array is stored as given, not copied.
        this.commandLineArgs = args;
    }

    /**
     * Return an array containing all the arguments passed from the command line.
     * If no arguments are present, the array is empty.
     *
     * @return an array containing all the arguments.
     */
    public final String[] getCommandLineArguments() {
        // Null is replaced once with an empty array, so callers never get null, even after a null
        // was set.
        if (commandLineArgs == null) {
            commandLineArgs = new String[0];
        }
        return commandLineArgs;
    }
}
