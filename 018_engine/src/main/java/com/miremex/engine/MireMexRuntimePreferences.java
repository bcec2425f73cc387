/*
 * Collects the preference key names and gives cached access to four of them. Each getter reads
 * RuntimePreferences once, with the default shown, and keeps the result in a static field. Every
 * later call returns that cached value. Setters only replace the cached value. Passing null clears
 * it, so the next getter call reads the preference again.
 */
package com.miremex.engine;

import com.miremex.engine.internal.x.EncodedString;
import com.miremex.engine.internal.RuntimePreferences;

/**
 * Access to MireMex runtime preferences.
 */
@MireMexInternalAPI
public class MireMexRuntimePreferences {
    /**
     * These constants are key names. Within this class, only FLOWCHART_COUNTERS_VISIBLE,
     * FLOWCHART_PORT_STATE_ANIMATED, ENABLE_WARNINGS and BUILT_IN_TILE_CACHE_PATH are looked up.
     */
    @MireMexInternalAPI
    public static final String FLOWCHART_COUNTERS_VISIBLE = "flowchartCountersVisible";
    @MireMexInternalAPI
    public static final String FLOWCHART_PORT_STATE_ANIMATED = "flowchartPortStateAnimated";
    @MireMexInternalAPI
    public static final String ENABLE_WARNINGS = "enableWarnings";
    @MireMexInternalAPI
    public static final String PROXY_ENABLED = "useProxy";
    @MireMexInternalAPI
    public static final String PROXY_HOST = "proxy";
    @MireMexInternalAPI
    public static final String PROXY_SKIP_BASIC_AUTH = "proxySkipBasicAuth";
    @MireMexInternalAPI
    public static final String PROXY_PORT = "proxyPort";
    @MireMexInternalAPI
    public static final String PROXY_LOGIN = "proxyLogin";
    @MireMexInternalAPI
    public static final String PROXY_PASSWORD = "proxyPassword";
    @MireMexInternalAPI
    public static final String PROXY_BYPASS_ADDRESSES = "proxyBypassAddresses";
    @MireMexInternalAPI
    public static final String PERFORMANCE_PARALLEL_WORKERS_COUNT = "parallelWorkersCount";
    @MireMexInternalAPI
    public static final String STANDALONE_BROWSER_PATH = "standaloneBrowserPath";
    @MireMexInternalAPI
    public static final String STANDALONE_BROWSER_COMMAND_ARGUMENTS = "standaloneBrowserCommandArguments";

    @MireMexInternalAPI
    public static final String BROWSER_USER_DATA_PATH = "browserUserDataPath";
    /**
     * standalone web server port for model launchers.
     */
    @MireMexInternalAPI
    public static final String STANDALONE_SERVER_PORT = "standaloneServerPort";
    /**
     * Port on which the engine listens for incoming connections from MireMex.
     */
    public static final String MIREMEX_INCOMING_PORT = "miremexIncomingPort";


    @MireMexInternalAPI
    public static final String LANGUAGE_ID = "languageId";

    /**
     * The key string is produced during class initialisation by EncodedString.toString from the
     * long array. Changing any of the numbers changes the key.
     */
    @MireMexInternalAPI
    public static final String STANDALONE_EXPERIMENT = new EncodedString(new long[]{-3750962177198902205L, 730346373687409156L,
            6350592586706325001L, -4554511050107143263L}).toString();

    @MireMexInternalAPI
    public static final String SYSTEM_PROP_SUFFIX_XJAL = new EncodedString(new long[]{4952731231382597786L,
            3943039603090716621L}).toString();
    /**
     * Used by getBuiltInTileCachePath, so the value of this constant decides which stored
     * preference that getter reads.
     */
    @MireMexInternalAPI
    public static final String BUILT_IN_TILE_CACHE_PATH = new EncodedString(new long[]{8843085144825885543L,
            -1272541140471096528L, -2549488159353853989L, 3228774625200918753L}).toString();

    /**
     * A null field means the value has not been loaded yet, or was cleared through a setter.
     */
    private static Boolean cachedFlowchartCountersVisible;
    private static Boolean cachedFlowchartPortStateAnimated;
    private static Boolean cachedEnableWarnings;
    private static String cachedBuiltInTileCachePath;

    public static boolean isFlowchartCountersVisible() {
        if(cachedFlowchartCountersVisible == null) {
            // Boolean.valueOf gives true only for the text "true", in any letter case, and false
            // for anything else. The "true" default is passed for when the preference is absent.
            cachedFlowchartCountersVisible = Boolean.valueOf(RuntimePreferences.getPreference(FLOWCHART_COUNTERS_VISIBLE, "true"));
        }
        return cachedFlowchartCountersVisible;
    }

    /**
     * Does not call RuntimePreferences. The value lives only in this static cache, and passing
     * null makes the next isFlowchartCountersVisible call read the stored preference again.
     */
    public static void setFlowchartCountersVisible(Boolean flowchartCountersVisible) {
        MireMexRuntimePreferences.cachedFlowchartCountersVisible = flowchartCountersVisible;
    }

    public static boolean isFlowchartPortStateAnimated() {
        if(cachedFlowchartPortStateAnimated == null) {
            cachedFlowchartPortStateAnimated = Boolean.valueOf(RuntimePreferences.getPreference(FLOWCHART_PORT_STATE_ANIMATED, "true"));
        }
        return cachedFlowchartPortStateAnimated;
    }

    public static void setFlowchartPortStateAnimated(Boolean flowchartPortStateAnimated) {
        MireMexRuntimePreferences.cachedFlowchartPortStateAnimated = flowchartPortStateAnimated;
    }

    public static boolean isEnableWarnings() {
        if(cachedEnableWarnings == null) {
            // Same read-once pattern with a "true" default. A stored value other than "true"
            // disables warnings.
            cachedEnableWarnings = Boolean.valueOf(RuntimePreferences.getPreference(ENABLE_WARNINGS, "true"));
        }
        return cachedEnableWarnings;
    }

    public static void setEnableWarnings(Boolean enableWarnings) {
        MireMexRuntimePreferences.cachedEnableWarnings = enableWarnings;
    }

    public static String getBuiltInTileCachePath() {
        if(cachedBuiltInTileCachePath == null) {
            // Any non-null result is cached and is not read again until
            // setBuiltInTileCachePath(null) clears it.
            cachedBuiltInTileCachePath = RuntimePreferences.getPreference(BUILT_IN_TILE_CACHE_PATH, "");
        }
        return cachedBuiltInTileCachePath;
    }

    /**
     * Replaces only the cached path. Later getter calls return this value instead of reading the
     * preference.
     */
    public static void setBuiltInTileCachePath(String builtInTileCachePath) {
        MireMexRuntimePreferences.cachedBuiltInTileCachePath = builtInTileCachePath;
    }
}
