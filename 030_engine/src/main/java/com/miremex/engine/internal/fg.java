package com.miremex.engine.internal;

/**
 * Texts of the hyper arrays, discrete spaces and layouts.
 * The public fields are filled by name from the resource bundle when the class loads.
 */
public class fg extends MessagesBase {
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.fg"; //$NON-NLS-1$

  public static String ai;
  public static String de;
  public static String df;
  public static String di;
  public static String dli;
  public static String enc;
  public static String gc;
  public static String gg;
  public static String hn;
  public static String ih;
  public static String jd;
  public static String jmn;
  public static String lf;
  public static String ll;
  public static String mf;
  public static String na;

  private fg() {
  }

  static {
    MessagesBase.initializeMessages(BUNDLE_NAME, fg.class);
  }
}
