/*
 * Holds an immutable snapshot of a presentable's view settings: origin, zoom level, scale,
 * fullscreen flag and title.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;

import java.lang.ref.WeakReference;

/**
 * Stores presentation settings.
 */
@MireMexInternalAPI
final class PresentableSettings {
    /**
     * Weak, so these settings do not keep the presentable alive; get() returns null once it has
     * been collected.
     */
    final WeakReference<Presentable> presentableRef;
    final double originX;
    final double originY;
    final double zoomLevel;
    final double scale;
    final boolean fullscreen;
    final String title;


    /**
     * Constructs a {@code PresentableSettings} with the given parameters.
     */
    PresentableSettings(Presentable presentable, double originX, double originY,
                        double zoomLevel, double scale,
                        boolean fullscreen, String title) {
        presentableRef = new WeakReference<>(presentable);
        this.originX = originX;
        this.originY = originY;
        this.zoomLevel = zoomLevel;
        this.scale = scale;
        this.fullscreen = fullscreen;
        this.title = title;
    }
}
