/*
 * Saves and restores snapshots of a simulation's engine through SnapshotUtils, reporting stream
 * progress when a ProgressConsumer is given. Both paths refuse to run if the calling thread
 * already holds either simulation mutex. Loading reads a new Engine, attaches it to the current
 * experiment host, stops the simulation when stopping is enabled, and installs the new engine in
 * place of the old one.
 */
package com.miremex.engine.gui;

import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.internal.ErrorReporter;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.PackedStringDecoder;
import com.miremex.engine.internal.SnapshotUtils;
import com.miremex.engine.internal.VMethodsState;
import com.miremex.engine.presentation.ProgressConsumer;

import java.io.InputStream;
import java.io.OutputStream;

class SnapshotManager {

  private final ExperimentSimulation<?> simulation;

  SnapshotManager(ExperimentSimulation<?> simulation) {
    this.simulation = simulation;
  }

  void save(OutputStream os, ProgressConsumer progressConsumer) throws Exception {
    // Only a thread holding neither mutex may save, so it takes both itself below, write before
    // read.
    if (Thread.holdsLock(simulation.getMutexWrite_xjal()) || Thread.holdsLock(simulation.getMutexRead_xjal())) {
      throw new IllegalStateException(Messages.snapshotLockHeld);
    }
    try {
      simulation.pause();
      synchronized (simulation.getMutexWrite_xjal()) {
        synchronized (simulation.getMutexRead_xjal()) {
          // Progress is reported only when a consumer exists; in either case the stream in use is
          // closed by try-with-resources.
          try (OutputStream po = progressConsumer != null ? SnapshotUtils.progressOutputStream(os, progressConsumer) : os) {
            SnapshotUtils.saveSnapshot(po, simulation.getEngine());
          }
        }
      }

    } finally {
      // The finish message is set even when saving throws.
      if (progressConsumer != null) {
        progressConsumer.setMessage(Messages.snapshotSaveFinished);
      }
    }
  }

  void load(InputStream is, long length, ProgressConsumer progressConsumer) throws Exception {
    if (Thread.holdsLock(simulation.getMutexWrite_xjal()) || Thread.holdsLock(simulation.getMutexRead_xjal())) {
      throw new IllegalStateException(Messages.snapshotLockHeld);
    }
    try {
      Engine restored;
      try {
        try {
          // Progress is reported only when a consumer exists and the length is positive, so a
          // length of 0 or less loads silently.
          try (InputStream pi = progressConsumer != null && length > 0 ? SnapshotUtils.progressInputStream(is, length, progressConsumer) : is) {
            VMethodsState vMethodTable = (VMethodsState) simulation.getEngine().getVMethods();
            // A level of 0 fails with the unsupported message before anything is read from the
            // stream.
            if (vMethodTable.getLevel() == 0) {
              RuntimeException ex = new RuntimeException(Messages.snapshotLoadUnsupported);
              // Remove internal stack trace. Keep only last element - calling code.
              final StackTraceElement[] stackTrace = ex.getStackTrace();
              StackTraceElement[] newStackTrace = stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]} : stackTrace;
              ex.setStackTrace(newStackTrace);
              throw ex;
            }
            restored = SnapshotUtils.loadSnapshot(pi, null);
          }
        } finally {
          if (progressConsumer != null) {
            // The progress is reset to -1 whether the read succeeded or threw.
            progressConsumer.setProgress(-1);
          }
        }

        restored.setExperimentHost(simulation.getExperimentHost());

        final Engine engine = simulation.getEngine();
        // copies a value from the current engine to the restored one via reflectively looked-up methods
        Engine.class
            .getMethod(new PackedStringDecoder(new long[]{2292244512790925153L, -6102115038364116383L,
                3734103208442034844L}).toString(), Number.class)
            .invoke(restored,
                Engine.class
                    .getMethod(new PackedStringDecoder(new long[]{-19667281633669163L, -8885179027450918922L,
                        7175402691475403813L}).toString()).invoke(engine));
      } catch (Throwable t) {
        // Any failure while reading or preparing the restored engine is reported, printed and
        // rethrown before the engine swap, so the old engine stays installed.
        ErrorReporter.report(t);
        t.printStackTrace();
        throw t;
      }

      // The simulation is stopped only when that command is enabled, and then the restored engine
      // is installed.
      if (simulation.isCommandEnabled(Experiment.STOP)) {
        simulation.stop();
      }

      simulation.setNewEngine_xjal(restored);
    } finally {
      // best effort to clean up the old engine data
      System.gc();
    }
  }
}
