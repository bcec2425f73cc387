package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

/**
 * A material handling place at a single point (a position on a conveyor).
 */
public interface IMaterialPointLocation<A extends Agent> {
}
