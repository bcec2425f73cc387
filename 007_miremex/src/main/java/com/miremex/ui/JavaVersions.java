/*
 * Java release numbers as string constants, plus one naming the long-term-support release.
 */
package com.miremex.ui;

/** Java version constants. */
public final class JavaVersions {

  public static final String JAVA_8_VERSION = "8";

  public static final String JAVA_11_VERSION = "11";

  public static final String JAVA_17_VERSION = "17";

  /**
   * Holds the same string as JAVA_17_VERSION, so the two compare equal.
   */
  public static final String JAVA_LTS_VERSION = "17";
}
