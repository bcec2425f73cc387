package com.miremex.engine.presentation;

/**
 * A presentation element that also lives in the 3D scene of a panel.
 */
public interface ElementOf3DScene {

    /** Brings the element's 3D counterpart up to date with the element. */
    void update3D(Panel panel, boolean flag);

    /** Refreshes the 3D counterparts of the element's non-public parts. */
    void refreshNonPublic3D();
}
