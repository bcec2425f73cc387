package com.miremex.engine.internal;

public class ModelDbMessages extends MessageBundle {

    private static final String bundleName = "com.miremex.engine.internal.model_db_messages";

    // These fields are initialized via reflection, matched by name to the bundle keys
    public static String e;
    public static String d;
    public static String h;
    public static String a;
    public static String k;
    public static String l;
    public static String c;
    public static String n;
    public static String m;
    public static String b;


    static {
        // Java runs this once, before any of the fields above is first read from outside the
        // class.
        MessageBundle.initializeBundle(bundleName, ModelDbMessages.class);
    }

    /**
     * Private, so the class cannot be instantiated.
     */
    private ModelDbMessages() {}

}
