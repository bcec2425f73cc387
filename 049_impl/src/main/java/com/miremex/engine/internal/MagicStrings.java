package com.miremex.engine.internal;

/**
 * Texts of the 3D presentation's loading errors.
 * The public fields are filled by name from the resource bundle when the class loads.
 */
public class MagicStrings extends MessagesBase {
  private static final String BUNDLE_NAME = "com.miremex.engine.internal.magic_strings"; //$NON-NLS-1$

  public static String FILE_NOT_LOADED;
  public static String LIBRARY_MISSING;

  private MagicStrings() {
  }

  static {
    MessagesBase.initializeMessages(BUNDLE_NAME, MagicStrings.class);
  }
}
