/*
 * Passes the editor API bundle name and this class to initializeMessages once, at class
 * initialization.
 */
package com.miremex.engine.internal;

public class EditorApiMessages extends MessagesBase {

    private static final String BUNDLE_NAME = "com.miremex.engine.internal.editor_api_messages";

    static {
        initializeMessages(BUNDLE_NAME, EditorApiMessages.class);
    }

    /**
     * Private, so no code outside this class can create instances.
     */
    private EditorApiMessages() {
        super();
    }
}
