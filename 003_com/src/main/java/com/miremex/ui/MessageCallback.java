package com.miremex.ui;

/**
 * Receives plain messages and failure messages.
 */
public interface MessageCallback {
    void onMessage(String message);
    void onFailure(String message);
}
