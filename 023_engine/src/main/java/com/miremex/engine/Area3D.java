package com.miremex.engine;

/**
 * A rectangular area in space: its corner (x, y, z), its width and height, and the height of the
 * body it stands for.
 */
public interface Area3D extends Locatable3D {

    double getWidth();

    double getHeight();

    double getZHeight();
}
