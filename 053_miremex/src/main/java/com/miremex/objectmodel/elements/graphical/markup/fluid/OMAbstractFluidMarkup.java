package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A markup element of a fluid network (tanks, pipes, valves).
 */
public interface OMAbstractFluidMarkup extends OMAbstractMarkup {

    /** @return the code of the dynamic property (empty or null when not given) */
    String getLineColorCode();
}
