package com.miremex.engine;

/**
 * An object placed in the plane of a presentation.
 */
public interface Locatable2D {

    double getX();

    double getY();
}
