package com.miremex.engine;

/**
 * An object placed in the space of a presentation.
 */
public interface Locatable3D extends Locatable2D {

    double getZ();
}
