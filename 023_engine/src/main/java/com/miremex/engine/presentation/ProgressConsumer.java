package com.miremex.engine.presentation;

/**
 * Receives the progress of a long operation (saving or loading a snapshot, exporting data, a job
 * of the presentation) to show it to the user.
 */
public interface ProgressConsumer {

    /**
     * @param percent done so far, 0 to 100; a negative value means the progress is unknown
     */
    void setProgress(int percent);

    void setMessage(String message);
}
