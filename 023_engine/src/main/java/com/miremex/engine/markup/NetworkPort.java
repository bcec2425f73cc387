package com.miremex.engine.markup;

/**
 * A port at an end of a network path (or conveyor), pairing it with a port of another network.
 */
public interface NetworkPort extends MarkupPort {
}
