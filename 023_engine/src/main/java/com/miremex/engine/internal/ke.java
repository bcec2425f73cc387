package com.miremex.engine.internal;

/**
 * Texts of the analysis data tables and strings.
 * The public fields are filled by name from the resource bundle when the class loads.
 */
public class ke extends MessagesBase {
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.ke"; //$NON-NLS-1$

  public static String a;
  public static String c;
  public static String d;
  public static String f;
  public static String i;
  public static String j;
  public static String l;
  public static String m;
  public static String n;

  private ke() {
  }

  static {
    MessagesBase.initializeMessages(BUNDLE_NAME, ke.class);
  }
}
