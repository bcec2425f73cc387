package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

/**
 * Questions about the structure of statecharts: composite states and what they hold.
 */
public class StateChartUtilities {

    private StateChartUtilities() {
    }

    /**
     * @return whether the state holds other states
     */
    public static boolean isComposite(OMBaseState state) {
        for (OMAbstractStateChartElement child : state.getChildElements()) {
            if (child instanceof OMState && !child.isExcludeFromBuild()) {
                return true;
            }
        }
        return false;
    }

    public static OMHistoryState getShallowHistoryState(OMBaseState state) {
        return getHistoryState(state, HistoryStateTypeEnum.shallow);
    }

    public static OMHistoryState getDeepHistoryState(OMBaseState state) {
        return getHistoryState(state, HistoryStateTypeEnum.deep);
    }

    private static OMHistoryState getHistoryState(OMBaseState state, HistoryStateTypeEnum type) {
        if (state == null) {
            return null;
        }
        for (OMAbstractStateChartElement child : state.getChildElements()) {
            if (child instanceof OMHistoryState h && h.getType() == type && !child.isExcludeFromBuild()) {
                return h;
            }
        }
        return null;
    }

    /**
     * @return the initial state pointer inside the composite state, or null
     */
    public static OMInitialStatePointer getInternalISP(OMBaseState state) {
        for (OMAbstractStateChartElement child : state.getChildElements()) {
            if (child instanceof OMInitialStatePointer p && !child.isExcludeFromBuild()) {
                return p;
            }
        }
        return null;
    }

    /**
     * @return ERROR if the pointer leads to a state that is not inside the composite state; null
     *         if it is valid (or leads nowhere yet)
     */
    public static IndicatorTypeEnum validateISP(OMInitialStatePointer pointer, OMBaseState state) {
        if (pointer.getTarget() instanceof OMAbstractStateChartElement target && target.getParentState() != state) {
            return IndicatorTypeEnum.ERROR;
        }
        return null;
    }
}
