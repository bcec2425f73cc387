package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

/**
 * Where the agents of an agent type's populations are laid out.
 */
public final class AgentLayoutUtils {

    private AgentLayoutUtils() {
    }

    /**
     * @return the point the layout of agents starts at: the origin of the agent type's space
     */
    public static GPrecisionPoint getLayoutPosition(OMActiveObjectClass aoc) {
        return new GPrecisionPoint(0, 0);
    }
}
