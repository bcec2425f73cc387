package com.miremex.engine.presentation;

/**
 * The counterpart of a presentation element in the scene of a 3D renderer. A renderer subclasses
 * it for each kind of node it builds; the element only holds it (transiently) and hands it back.
 */
public abstract class Element3D_xjal {
}
