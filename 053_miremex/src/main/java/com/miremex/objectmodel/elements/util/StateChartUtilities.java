package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;

/**
 * Questions about statechart elements.
 */
public final class StateChartUtilities {

    private StateChartUtilities() {
    }

    /**
     * @return whether the state holds other states
     */
    public static boolean isComposite(OMState state) {
        return state.getChildElements().stream().anyMatch(OMBaseState.class::isInstance);
    }
}
