/*
 * Lists the color schemes and whether each scheme's colors may be memoized per rounded density.
 */
package com.miremex.engine.markup.density_map;

public enum DensityMapColorScheme {
    CUSTOM(false), LINEAR(true), LOGARITHMIC(true);

    private boolean cacheable;

    DensityMapColorScheme(boolean cacheable) {
        this.cacheable = cacheable;
    }

    boolean isCacheable() {
        return cacheable;
    }
}
