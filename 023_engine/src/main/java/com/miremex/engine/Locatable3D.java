package com.miremex.engine;

/**
 * An object placed in the space of a presentation: its z, and the offset of its base above z.
 */
public interface Locatable3D extends Locatable2D {

    double getZ();

    double getZOffset();
}
