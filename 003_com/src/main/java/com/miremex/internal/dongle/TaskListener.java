/*
 * Callback pair that receives a message at the start and at the end of a task.
 */
package com.miremex.internal.dongle;

public interface TaskListener {
    void onBeginTask(String message);
    void onEndTask(final String message);
}
