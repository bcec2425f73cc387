package com.miremex.engine.internal.progress;

/**
 * Receives progress updates: a progress value and a message.
 */
public interface ProgressListener {
    /**
     * ProgressDialog.setProgress treats a negative n as unknown progress.
     */
    void setProgress(int n);

    void setMessage(String m);
}
