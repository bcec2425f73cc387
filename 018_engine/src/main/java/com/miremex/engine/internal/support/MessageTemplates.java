package com.miremex.engine.internal.support;

import com.miremex.engine.internal.MessagesBase;

/**
 * Texts of the units, checks and model runtime messages.
 * The public fields are filled by name from the resource bundle when the class loads.
 */
public class MessageTemplates extends MessagesBase {
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.support.message_templates"; //$NON-NLS-1$

  public static String checkFailedMessage;
  public static String rateUnitPerDay;
  public static String rateUnitPerHour;
  public static String rateUnitPerMillisecond;
  public static String rateUnitPerMinute;
  public static String rateUnitPerMonth;
  public static String rateUnitPerSecond;
  public static String rateUnitPerWeek;
  public static String rateUnitPerYear;
  public static String rotationUnitDegPerSecond;
  public static String rotationUnitRadPerSecond;
  public static String rotationUnitRpm;

  private MessageTemplates() {
  }

  static {
    MessagesBase.initializeMessages(BUNDLE_NAME, MessageTemplates.class);
  }
}
