/*
 * Exposes engine error texts as public static strings that are set once when the class
 * initializes. Like EngineMessages, it is a holder with a private constructor and is never
 * instantiated.
 */
package com.miremex.engine.internal;

/**
 * Texts of engine errors.
 * The public fields are filled by name from the resource bundle when the class loads.
 */
public class ErrorMessages extends MessagesBase {
  /**
   * Bundle base name passed to initializeMessages together with this class.
   */
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.error_messages"; //$NON-NLS-1$

  /**
   * Non-final so the initializer can set them; code reads them as plain static fields.
   */
  public static String ALREADY_ASSIGNED;
  public static String CONTROL_NOT_GROUPABLE;
  public static String DATA_SOURCE_ALREADY_SET;
  public static String DUPLICATE_SHAPE_NAME;
  public static String EMBEDDED_OBJECT_ICON_NAME;
  public static String INCOMPATIBLE_DRAW_MODES;
  public static String INVALID_VALUE;
  public static String MODIFICATION_NOT_SUPPORTED;
  public static String NULL_ARGUMENT;
  public static String NULL_VALUE;
  public static String PARAMETER_IS_NULL;
  public static String UNEXPECTED_VALUE;
  public static String UNSUPPORTED_IN_GROUP_FORMAT;
  public static String VALUE_ALREADY_SET;
  public static String curveAlreadyInitialized;
  public static String curveNotInitialized;
  public static String densityMapPointOutOfBounds;
  public static String invalidHeader;
  public static String objectDestroyed;
  public static String routeError;
  public static String unexpectedError;
  public static String unsupportedVersion;

  private ErrorMessages() {
  }

  static {
    // Class initialization runs this once; fields it leaves unassigned stay null.
    MessagesBase.initializeMessages(BUNDLE_NAME, ErrorMessages.class);
  }
}
