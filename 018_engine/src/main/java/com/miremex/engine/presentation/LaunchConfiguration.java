/*
 * Holds launch settings as public mutable fields with no validation; debug starts false and every
 * other field starts null or false. Its main method prints the string form of the RuntimeInfo
 * singleton to standard output.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.x.RuntimeInfo;

/**
 * Internal class holding launch settings.
 *
 * @exclude from documentation
 */
@MireMexInternalAPI
public class LaunchConfiguration {
  public String language;

  public boolean debug = false;
  public boolean developerPanelEnabled;
  public boolean developerPanelVisibleOnStart;

  public String startOrigin;
  public String edition;
  public String editionModification;
  public String version;
  public String versionModification;
  public String javaVersion;
  public String platform;
  public String architecture;

  public static void main(String[] args) {
    System.out.println(RuntimeInfo.getInstance().toString());
  }
}
