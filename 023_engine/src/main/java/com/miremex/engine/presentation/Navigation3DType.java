package com.miremex.engine.presentation;

/**
 * How the user may move the camera of a 3D window.
 */
public enum Navigation3DType {
    WINDOW_3D_NAVIGATION_NONE,
    WINDOW_3D_NAVIGATION_FULL,
    WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO,
    WINDOW_3D_NAVIGATION_ROTATION_ONLY
}
