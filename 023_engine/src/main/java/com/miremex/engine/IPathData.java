package com.miremex.engine;

import java.io.Serializable;

/**
 * The route an agent moves along, as a route provider computes it (a curve, or a shortest path
 * in a network).
 */
public interface IPathData extends Serializable {
}
