package com.miremex.engine.internal;

/**
 * Texts of the statistics, data sets and distributions. The public fields are filled by name from
 * the resource bundle when the class loads.
 */
public class Labels extends MessagesBase {
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.labels"; //$NON-NLS-1$

  public static String countLabel;
  public static String dataXValueNotSupported;
  public static String deviationLabel;
  public static String indexOutOfRange;
  public static String integralLabel;
  public static String invalidValue;
  public static String invalidValueError;
  public static String maxLabel;
  public static String meanConfidenceLabel;
  public static String meanLabel;
  public static String minLabel;
  public static String noElements;
  public static String nonPositiveCapacity;
  public static String rowsNotShown;
  public static String sumLabel;
  public static String timeOrderError;

  private Labels() {
  }

  static {
    MessagesBase.initializeMessages(BUNDLE_NAME, Labels.class);
  }
}
