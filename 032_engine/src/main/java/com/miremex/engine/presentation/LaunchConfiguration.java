/*
 * Plain mutable holder of launch options: language, debug and developer panel switches, start
 * origin, edition, version, Java version and platform details. All are public fields with no
 * validation, and the main method prints the current system information string.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.localization.SystemInfo;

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
        System.out.println(SystemInfo.get().toString());
    }
}
