package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.e;

/// <summary>
/// Miscellaneous presentation-facing parameters of the current engine.
/// </summary>
@MireMexInternalAPI
public class LaunchConfiguration {

    /// <summary>
    /// Language of the current locale.
    /// </summary>
    public String language;

    /// <summary>
    /// Debug mode flag.
    /// </summary>
    public boolean debug = false;

    /// <summary>
    /// Whether the developer panel is enabled.
    /// </summary>
    public boolean developerPanelEnabled;


    /// <summary>
    /// Was developer panel shown on start or not.
    /// </summary>
    public boolean developerPanelVisibleOnStart;

    /// <summary>
    /// Description of the origin the application has been started from.
    /// </summary>
    public String startOrigin;

    /// <summary>
    /// Edition of MireMex.
    /// </summary>
    public String edition;

    /// <summary>
    /// Modification of the MireMex edition.
    /// </summary>
    public String editionModification;

    /// <summary>
    /// Version of the MireMex.
    /// </summary>
    public String version;

    /// <summary>
    /// Modification of the MireMex version.
    /// </summary>
    public String versionModification;

    /// <summary>
    /// Version of the Java Virtual Machine.
    /// </summary>
    public String javaVersion;

    /// <summary>
    /// OS family where the application is running.
    /// </summary>
    public String platform;

    /// <summary>
    /// Architecture of the OS.
    /// </summary>
    public String architecture;

    /**
     * Standalone entry point. args are ignored, and the result is only printed to standard output.
     */
    public static void main(String[] args) {
        System.out.println(e.e().toString());
    }

}
