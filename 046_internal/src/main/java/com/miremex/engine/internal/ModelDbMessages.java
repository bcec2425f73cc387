/*
 * Holds message strings in public static fields, which are handed with the bundle name to
 * MessageBundleBase.initializeMessages when the class loads.
 */
package com.miremex.engine.internal;

public class ModelDbMessages extends MessageBundleBase {

    private static final String BUNDLE_NAME = "com.miremex.engine.internal.model_db_messages";

    // Filled from the message bundle by field name
    public static String j;
    public static String f;
    public static String g;
    public static String k;
    public static String c;
    public static String i;
    public static String e;
    public static String a;
    public static String b;
    public static String n;
    public static String l;
    static {
        // Runs once during class initialization, which any outside read of these fields triggers
        // first.
        MessageBundleBase.initializeMessages(BUNDLE_NAME, ModelDbMessages.class);
    }
    /**
     * Blocks instantiation, so only the static fields are used.
     */
    private ModelDbMessages() {}
}
