package com.miremex.engine.internal;

/**
 * Texts of the analysis data: histograms, data sets and their errors.
 * The public fields are filled by name from the resource bundle when the class loads.
 */
public class b extends MessagesBase {
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.b"; //$NON-NLS-1$

  public static String bg;
  public static String dg;
  public static String e;
  public static String f;
  public static String fa;
  public static String ff;
  public static String g;
  public static String gk;
  public static String h;
  public static String jj;
  public static String jn;
  public static String k;
  public static String ka;
  public static String lb;
  public static String m;
  public static String nb;

  private b() {
  }

  static {
    MessagesBase.initializeMessages(BUNDLE_NAME, b.class);
  }
}
