/*
 * Saves and restores a simulation's Engine through EngineStreams, optionally wrapping the stream
 * so a ProgressConsumer sees progress. Both methods refuse to run on a thread that already holds
 * either simulation mutex. Saving pauses the experiment and writes the engine while holding both
 * mutexes. Loading reads a new engine, links it to the experiment host, carries one value over
 * from the current engine, stops the experiment if that command is enabled and only then installs
 * the new engine. Any failure before that point leaves the current engine in place.
 */
package com.miremex.engine.gui;

import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.internal.x.EncodedString;
import com.miremex.engine.internal.x.EngineVMethods;
import com.miremex.engine.internal.x.ErrorHandling;
import com.miremex.engine.internal.x.Messages;
import com.miremex.engine.internal.x.EngineStreams;
import com.miremex.engine.presentation.ProgressConsumer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves and loads the complete engine state of a simulation experiment.
 */
class EngineSerializer {
    private final ExperimentSimulation<?> simulation;


    /**
     * Constructs an {@code EngineSerializer} for the given
     * {@link ExperimentSimulation}.
     */
    EngineSerializer(ExperimentSimulation<?> simulation) {
        this.simulation = simulation;
    }


    /**
     * Pauses the experiment and saves the complete engine state into the given {@link OutputStream}.
     */
    void saveEngine(OutputStream stream,
                             ProgressConsumer progressConsumer) throws Exception {
        // Checked before pause, so a caller already inside either monitor gets
        // IllegalStateException and the experiment is not paused.
        if (Thread.holdsLock(simulation.getMutexWrite_xjal()) ||
                Thread.holdsLock(simulation.getMutexRead_xjal())) {
            throw new IllegalStateException(
                    Messages.operationWhileLocked);
        }

        try {
            simulation.pause();

            // The write mutex is taken before the read mutex, and both are held for the whole
            // write.
            synchronized (simulation.getMutexWrite_xjal()) {
                synchronized (simulation.getMutexRead_xjal()) {
                    // try-with-resources closes out, which is the caller's stream itself when
                    // progressConsumer is null.
                    try (OutputStream out = progressConsumer != null
                            ? EngineStreams.progressStream(stream, progressConsumer)
                            : stream) {
                        EngineStreams.writeEngine(out, simulation.getEngine());
                    }
                }
            }
        } finally {
            if (progressConsumer != null) {
                // Runs after success and after failure alike.
                progressConsumer.setMessage(Messages.afterSaveMessage);
            }
        }
    }


    /**
     * Loads the complete engine state from the given {@link InputStream}
     * and makes it the experiment's new engine.
     */
    void loadEngine(InputStream stream,
                             long length,
                             ProgressConsumer progressConsumer) throws Exception {
        if (Thread.holdsLock(simulation.getMutexWrite_xjal()) ||
                Thread.holdsLock(simulation.getMutexRead_xjal())) {
            throw new IllegalStateException(
                    Messages.operationWhileLocked);
        }

        try {
            Engine engine;
            try {
                try {
                    // Progress is reported only when the length is known and positive; with a
                    // length of 0 or less the raw stream is read.
                    try (InputStream in = progressConsumer != null && length > 0
                            ? EngineStreams.progressStream(stream, length, progressConsumer)
                            : stream) {
                        // A loading mode of 0 rejects the load before any bytes are read; the
                        // stream is still closed by the enclosing try-with-resources.
                        if (((EngineVMethods) simulation.getEngine().getVMethods()).stateLoadingMode() == 0) {
                            var ex =
                                    new RuntimeException(
                                            Messages.loadingNotAllowed);
                            var trace = ex.getStackTrace();
                            // The stack trace is cut to its outermost frame, or left as is when it
                            // has no frames.
                            ex.setStackTrace(
                                    trace.length > 0
                                            ? new StackTraceElement[]{trace[trace.length - 1]}
                                            : trace);
                            throw ex;
                        }

                        engine = EngineStreams.readEngine(in, null);
                    }
                } finally {
                    if (progressConsumer != null) {
                        // -1 is sent whether reading succeeded or failed.
                        progressConsumer.setProgress(-1);
                    }
                }
                engine.setExperimentHost(simulation.getExperimentHost());

                var currentEngine = simulation.getEngine();
                // Copies a value from the current engine to the loaded one by reflection. A public
                // no-argument Engine method is invoked on currentEngine, and its result is passed
                // to a public Engine method taking a Number, invoked on the loaded engine. If
                // either method is missing, getMethod throws and the catch below reports and
                // rethrows.
                Engine.class
                        .getMethod(
                                new EncodedString(new long[]{2292244512790925153L, -6102115038364116383L,
                                        3734103208442034844L}).toString(),
                                Number.class)
                        .invoke(engine,
                                Engine.class.getMethod(new EncodedString(new long[]{-19667281633669163L,
                                                -8885179027450918922L, 7175402691475403813L})
                                        .toString()).invoke(currentEngine));
            } catch (Throwable t) {
                // Each failure from opening, reading, linking or the reflective copy is passed to
                // ErrorHandling, printed and rethrown, so the stop and engine replacement below
                // are skipped.
                ErrorHandling.handle(t);
                t.printStackTrace();
                throw t;
            }

            // The running experiment is stopped only when its STOP command is enabled, and always
            // before the new engine is installed.
            if (simulation.isCommandEnabled(Experiment.STOP)) {
                simulation.stop();
            }

            simulation.setNewEngine_xjal(engine);
        } finally {
            // Requests garbage collection after every load attempt, whether it succeeded or not.
            System.gc();
        }
    }
}
