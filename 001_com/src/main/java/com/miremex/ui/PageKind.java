/*
 * Two animation page kinds, each holding a path made of its prefix followed by
 * "animation_container".
 */
package com.miremex.ui;

public enum PageKind {
    PAGE_2D(UiStrings.animation2dPrefix + "animation_container"),
    PAGE_3D(UiStrings.animation3dPrefix + "animation_container");

    private String path;

    private PageKind(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
