package com.miremex.engine;

import com.miremex.engine.internal.SettingsProvider;

/**
 * Miremex preferences.
 */
@MireMexInternalAPI
public class MireMexRuntimePreferences {

    /**
     * Defines whether flowchart counters should be drawn.
     */
    @MireMexInternalAPI
    public static final String FLOWCHART_COUNTERS_VISIBLE = "FlowchartCountersVisible";

    /**
     * Defines whether flowchart port state should be drawn.
     */
    @MireMexInternalAPI
    public static final String FLOWCHART_PORT_STATE_ANIMATED = "FlowchartPortStateAnimated";

    /**
     * Defines the folder where GIS tile cache file should be located.
     */
    @MireMexInternalAPI
    public static final String TILE_CACHE_PATH = "TileCachePath";

    /**
     * Each cached value stays null until the first getter call, which then reads the stored
     * setting once. Passing null to a setter clears the cache, so the next get reads the setting
     * again.
     */
    private static Boolean flowchartCountersVisible;

    private static Boolean flowchartPortStateAnimated;

    private static String tileCachePath;

    /**
     * @return {@code true} if Flowchart counters should be drawn
     */
    public static boolean isFlowchartCountersVisible() {
        // Boolean.valueOf gives true only for "true" in any letter case. Any other stored text
        // turns counters off. A missing setting falls back to "true".
        if (flowchartCountersVisible == null) {
            flowchartCountersVisible =
                Boolean.valueOf(SettingsProvider.getSetting(FLOWCHART_COUNTERS_VISIBLE, "true"));
        }
        return flowchartCountersVisible;
    }

    /**
     * Set whether flowchart counters should be drawn.
     *
     * @param flowchartCountersVisible visibility
     */
    public static void setFlowchartCountersVisible(Boolean flowchartCountersVisible) {
        // A non-null value overrides the stored setting for this runtime only. Nothing is written
        // back through SettingsProvider.
        MireMexRuntimePreferences.flowchartCountersVisible = flowchartCountersVisible;
    }

    /**
     * @return {@code true} if flowchart ports states should be drawn
     */
    public static boolean isFlowchartPortStateAnimated() {
        // Works the same way as the counters flag: the default is "true" and any other text means
        // false.
        if (flowchartPortStateAnimated == null) {
            flowchartPortStateAnimated =
                Boolean.valueOf(SettingsProvider.getSetting(FLOWCHART_PORT_STATE_ANIMATED, "true"));
        }
        return flowchartPortStateAnimated;
    }

    /**
     * Set whether flowchart ports states should be drawn.
     *
     * @param flowchartPortStateAnimated visibility
     */
    public static void setFlowchartPortStateAnimated(Boolean flowchartPortStateAnimated) {
        MireMexRuntimePreferences.flowchartPortStateAnimated = flowchartPortStateAnimated;
    }

    /**
     * Get the current tile cache path.
     *
     * @return cache path or empty string if nothing is set
     */
    public static String getTileCachePath() {
        // An empty string means no folder is configured. It is cached like any other value and is
        // not re-read.
        if (tileCachePath == null) {
            tileCachePath = SettingsProvider.getSetting(TILE_CACHE_PATH, "");
        }
        return tileCachePath;
    }

    /**
     * Set the folder where GIS tile cache file should be located.
     *
     * @param tileCachePath path to the folder with the cache
     */
    public static void setTileCachePath(String tileCachePath) {
        MireMexRuntimePreferences.tileCachePath = tileCachePath;
    }


}
