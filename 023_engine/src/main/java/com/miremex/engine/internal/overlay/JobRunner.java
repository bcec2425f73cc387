/*
 * Runs a Job on a background thread while progress is shown, either in a modal ProgressDialog or
 * on a MessageOverlay found as the parent's glass pane. JobTask bridges the two: it executes the
 * job, forwards progress and message updates to the event thread, and on completion closes the
 * dialog or removes the overlay message. A hold handshake keeps the job from completing until the
 * dialog has opened or the overlay message is installed, so the teardown step never runs before
 * the UI it removes exists. The handshake uses tryHold, release and the wait in compute's finally
 * block. The blocking variant then returns the result, a fallback after cancel, or the job's
 * error.
 */
package com.miremex.engine.internal.overlay;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.presentation.ProgressConsumer;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class JobRunner {

    /**
     * Runs the job in a background thread while a modal progress dialog is shown.
     *
     * @param <JOB_RESULT_TYPE> Job result type.
     *
     * @param parent Parent component for a dialog.
     * @param message Message text.
     * @param title  Title text.
     * @param showPercentage Whether the percentage is painted on the progress bar.
     * @param estimateDelay  Delay in milliseconds after which the estimated time to finish is shown.
     * Set a negative value for not to show it at all.
     * @param job Job class.
     *
     * @return the job result.
     *
     */
    public static <JOB_RESULT_TYPE> JOB_RESULT_TYPE runWithProgress(Component parent, String message,
                                                                    String title,
                                                                    boolean showPercentage,
                                                                    long estimateDelay,
                                                                    final Job<JOB_RESULT_TYPE> job)
        throws Exception
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            // calls from other threads are allowed, nothing is enforced here
        }

        MessageOverlay messageOverlay = null;

        // The glass pane is used only when it is a MessageOverlay; otherwise progress is shown by
        // the dialog alone.
        if (parent instanceof RootPaneContainer) {
            Component glassPane = ((RootPaneContainer) parent).getGlassPane();
            if (glassPane instanceof MessageOverlay) {
                messageOverlay = (MessageOverlay) glassPane;
            }
        }

        // The dialog is built and sized here but not shown; it becomes visible only if the task is
        // still running after the hold check.
        final ProgressDialog dialog = ProgressDialog.showDialog(parent, message, title, showPercentage, estimateDelay);
        final JobTask<JOB_RESULT_TYPE> task = new JobTask<JOB_RESULT_TYPE>(dialog, messageOverlay, job);
        task.start();

        // A true return means the job already finished: no dialog or overlay message is shown and
        // the result is read directly. Otherwise holding is now set and compute cannot complete
        // until release.
        if (!task.tryHold(true)) {
            if (messageOverlay != null) {
                messageOverlay.showMessage(task);
            }

            // the task may finish only after the dialog has been opened
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    // Releasing here lets compute finish, and the onFinished event it posts is
                    // queued after this one, so the dialog is hidden only once it is open.
                    task.release();
                }
            });

            // The dialog is modal, so this call blocks until onFinished hides it through finish.
            dialog.setVisible(true);
        }

        // Reached after the dialog has closed or when the job finished before the hold.
        return task.takeResult();
    }

    public static <JOB_RESULT_TYPE> void runWithProgressAsync(Component parent, String message,
                                                              String title,
                                                              final Job<JOB_RESULT_TYPE> job)
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            // calls from other threads are allowed, nothing is enforced here
        }

        MessageOverlay messageOverlay = null;

        if (parent instanceof RootPaneContainer) {
            Component glassPane = ((RootPaneContainer) parent).getGlassPane();
            if (glassPane instanceof MessageOverlay) {
                messageOverlay = (MessageOverlay) glassPane;
            }
        }

        // With no dialog, setProgress calls are dropped and messages go to the overlay, if any.
        final JobTask<JOB_RESULT_TYPE> task = new JobTask<JOB_RESULT_TYPE>(null, messageOverlay, job);

        if (messageOverlay != null) {
            messageOverlay.activate();
        }
        task.start();

        if (messageOverlay != null) {
            // The hold is taken only when an overlay exists; without one the job runs unobserved
            // and its result is discarded.
            if (!task.tryHold(true)) {
                // A non-null title gives the overlay message a cancel action that calls
                // task.cancel.
                if (title != null) {
                    messageOverlay.showMessage(task, title, new Runnable() {
                        @Override
                        public void run() {
                            task.cancel();
                        }
                    });
                } else {
                    messageOverlay.showMessage(task);
                }
                messageOverlay.updateMessageText(task, message);
                // Released only after the message is installed and its text set, so onFinished
                // cannot remove a message that is not there yet.
                task.release();
            }
        }
    }

    private static class JobTask<JOB_RESULT_TYPE> extends BackgroundJob<JOB_RESULT_TYPE> implements ProgressConsumer {
        private final Job<JOB_RESULT_TYPE> work;
        private final ProgressDialog dialog;
        private final MessageOverlay glassPane;
        /**
         * Written by the worker in compute and read by takeResult on the caller's thread.
         */
        private Exception error = null;
        /**
         * The last clamped value sent to the dialog, starting at -1, used to drop repeated values.
         */
        private int       progressValue = -1;

        private boolean             finished = false;
        private final Object        lock = new Object();
        private boolean             holding = false;

        /**
         * Fallback stored by cancel; a non-null value takes precedence over both the error and the
         * computed result in takeResult.
         */
        private JOB_RESULT_TYPE result2 = null;

        public JobTask(ProgressDialog dialog, MessageOverlay glassPane, Job<JOB_RESULT_TYPE> work) {
            super();
            this.dialog = dialog;
            this.glassPane = glassPane;
            this.work = work;
        }

        @Override
        public JOB_RESULT_TYPE compute() {
            JOB_RESULT_TYPE result;
            try {
                result = work.execute(this);
            }
            catch (Throwable e) {
                // Throwables that are not Exceptions are wrapped. The error is recorded before
                // EngineUtils.rethrowIfThreadDeath is given the throwable, so takeResult can still
                // report it.
                error = (e instanceof Exception) ? (Exception) e : new Exception(e);
                EngineUtils.rethrowIfThreadDeath(e);
                return null;
            }
            finally {
                synchronized (lock) {
                    // Interrupts are ignored while holding, so an interrupt from cancel cannot end
                    // the hold early.
                    while (holding) {
                        try {
                            lock.wait();
                        }
                        catch (InterruptedException e) {
                            // continue waiting
                        }
                    }

                    // Setting finished and notifying under the same lock means tryHold either sees
                    // the job finished or installs a hold that this block will wait for.
                    finished = true; // must be done under the lock to prevent stalling of the holding parent
                    lock.notifyAll();
                }
            }

            return result;
        }

        @Override
        public void cancel() {
            super.cancel();
            // The fallback is read after interrupting the worker; with the default null fallback,
            // takeResult falls through to the error and then to awaitResult.
            result2 = work.getFallbackResult();
        }

        /**
         * Holding is set only when the job is not yet finished, so a true return never leaves a
         * hold behind; passing false just queries the state.
         */
        public boolean tryHold(boolean doHold) {
            boolean taskIsFinished = false;

            synchronized (lock) {
                if (!finished && doHold) {
                    holding = true;
                }
                taskIsFinished = finished;
            }

            return taskIsFinished;
        }

        public void release() {
            synchronized(lock) {
                holding = false;
                lock.notifyAll();
            }
        }

        @Override
        public void setProgress(final int value) {
            if (dialog == null) {
                return;
            }
            // Out-of-range values are clamped, for example -5 becomes -1 (indeterminate), 150
            // becomes 100 and 42 stays 42.
            final int clamped = Math.min(Math.max(value, -1), 100);
            // Skipping a value equal to the last one avoids posting redundant updates to the event
            // queue.
            if (progressValue == clamped) {
                return;
            }
            progressValue = clamped;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(clamped);
                }
            });
        }

        @Override
        public void setMessage(final String message) {
            if (dialog == null && glassPane == null) {
                return;
            }
            // The dialog takes precedence; the overlay text is updated only when there is no
            // dialog.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.setMessage(message);
                    } else if (glassPane != null) {
                        glassPane.updateMessageText(JobTask.this, message);
                    }
                }
            });
        }

        /**
         * Runs on the event thread. finish hides and disposes the dialog, which also ends the
         * modal wait in runWithProgress.
         */
        @Override
        public void onFinished() {
            if (dialog != null) {
                dialog.finish();
            }
            if (glassPane != null) {
                glassPane.removeMessage(this);
            }
        }

        /**
         * Checks in this order: cancel fallback, then the recorded error, then the stored result
         * via awaitResult.
         */
        public JOB_RESULT_TYPE takeResult() throws Exception {
            if (result2 != null) {
                return result2;
            }
            if (error != null) {
                throw error;
            }

            return awaitResult();
        }
    }
}
