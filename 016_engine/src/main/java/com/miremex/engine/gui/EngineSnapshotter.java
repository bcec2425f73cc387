/*
 * Saves the experiment's engine to a stream and loads an engine from a stream to replace the
 * current one, optionally reporting progress. Both methods throw at once when the calling thread
 * already holds the experiment's write or read mutex. Saving pauses the experiment and holds the
 * write mutex, then the read mutex, while writing. Loading reads without those locks, then stops
 * the experiment when the STOP command is enabled and installs the new engine. Both methods close
 * the stream they are given.
 */
package com.miremex.engine.gui;

import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.internal.SnapshotUtils;
import com.miremex.engine.internal.VMethodsInfo;
import com.miremex.engine.internal.StringDecoder;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.presentation.ProgressConsumer;

import java.io.InputStream;
import java.io.OutputStream;

class EngineSnapshotter {
  private final ExperimentSimulation<?> experiment;

  EngineSnapshotter(ExperimentSimulation<?> experiment) {
    this.experiment = experiment;
  }

  void saveSnapshot(OutputStream output, ProgressConsumer c) throws Exception {
    if (Thread.holdsLock(experiment.getMutexWrite_xjal()) || Thread.holdsLock(experiment.getMutexRead_xjal())) {
      throw new IllegalStateException(Messages.lockHeldError);
    }
    try {
      // The pause happens before the mutexes are taken.
      experiment.pause();
      synchronized (experiment.getMutexWrite_xjal()) {
        synchronized (experiment.getMutexRead_xjal()) {
          if (c != null) {
            // Progress is reported only when a consumer is given; try-with-resources closes
            // whichever stream ends up in use.
            output = SnapshotUtils.progressOutputStream(output, c);
          }
          try (OutputStream out = output) {
            SnapshotUtils.writeSnapshot(out, experiment.getEngine());
          }
        }
      }
    } finally {
      if (c != null) {
        // Runs in finally, so the finished message is set even when writing throws.
        c.setMessage(Messages.saveFinishedMessage);
      }
    }
  }

  void loadSnapshot(InputStream input, long size, ProgressConsumer c) throws Exception {
    if (Thread.holdsLock(experiment.getMutexWrite_xjal()) || Thread.holdsLock(experiment.getMutexRead_xjal())) {
      throw new IllegalStateException(Messages.lockHeldError);
    }
    try {
      Engine newEngine = null;
      try {
        try {
          // Progress needs a known total, so a size of 0 or less reads the stream without
          // wrapping.
          if (c != null && size > 0) {
            input = SnapshotUtils.progressInputStream(input, size, c);
          }
          try (InputStream in = input) {
            // A snapshot permission of 0 rejects the load before anything is read; being inside
            // the try, the stream is still closed.
            if (((VMethodsInfo) experiment.getEngine().getVMethods()).getSnapshotPermission() == 0) {
              RuntimeException denied = new RuntimeException(Messages.loadNotAllowedError);
              // Keep only the outermost stack frame
              StackTraceElement[] stackTrace = denied.getStackTrace();
              // A trace of five frames keeps only stackTrace[4]; an empty trace is kept as is.
              denied.setStackTrace(stackTrace.length > 0
                  ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]}
                  : stackTrace);
              throw denied;
            }
            newEngine = SnapshotUtils.readSnapshot(in, null);
          }
        } finally {
          if (c != null) {
            // Progress is set to -1 once reading ends, whether it succeeded or failed.
            c.setProgress(-1);
          }
        }
        // The loaded engine is attached to the same experiment host as the current one.
        newEngine.setExperimentHost(experiment.getExperimentHost());
        Engine currentEngine = experiment.getEngine();
        // Copies a value from the current engine to the loaded one through reflectively resolved methods
        Engine.class
            .getMethod(new StringDecoder(new long[]{2292244512790925153L, -6102115038364116383L,
                3734103208442034844L}).toString(), Number.class)
            .invoke(newEngine,
                Engine.class
                    .getMethod(new StringDecoder(new long[]{-19667281633669163L, -8885179027450918922L,
                        7175402691475403813L}).toString()).invoke(currentEngine));
      } catch (Throwable x) {
        // Any failure in reading, the permission check or the reflective transfer is reported,
        // printed and rethrown, so setNewEngine_xjal is never reached and the current engine stays
        // in place.
        ErrorLogger.report(x);
        x.printStackTrace();
        throw x;
      }
      if (experiment.isCommandEnabled(Experiment.STOP)) {
        experiment.stop();
      }
      experiment.setNewEngine_xjal(newEngine);
    } finally {
      // Runs in finally, so garbage collection is requested after failed loads too.
      System.gc();
    }
  }

}
