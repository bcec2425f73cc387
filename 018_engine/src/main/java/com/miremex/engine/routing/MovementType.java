package com.miremex.engine.routing;

/**
 * Kind of a single movement of the route data: see {@link IMovement#getType()}.
 */
public enum MovementType {
    /** straight movement between two points ({@link PlainMovement}) */
    PLAIN,
    /** movement along a path ({@link PathMovement}) */
    PATH,
    /** movement through a port ({@link PortMovement}) */
    PORT
}
