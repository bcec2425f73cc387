/*
 * Bundles a Presentable's origin, size, visibility and caption in final fields, holding the
 * Presentable itself only through a weak reference.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;

import java.lang.ref.WeakReference;

@MireMexInternalAPI
final class PresentableRecord {

    final WeakReference<Presentable> presentable;

    final double originX;

    final double originY;

    final double width;

    final double height;

    final boolean visible;

    final String caption;

    PresentableRecord(Presentable presentable, double originX, double originY, double width, double height,
                      boolean visible, String caption) {
        // The weak reference lets the Presentable be garbage collected while this record lives, so
        // presentable.get() may return null.
        this.presentable = new WeakReference<>(presentable);
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.visible = visible;
        this.caption = caption;
    }

}
