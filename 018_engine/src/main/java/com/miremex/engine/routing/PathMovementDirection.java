package com.miremex.engine.routing;

/**
 * Direction of movement along a path: from its start point to its end point, or back.
 */
public enum PathMovementDirection {
    FORWARD,
    BACKWARD
}
