package com.miremex.objectmodel.elements.graphical.variables;

import java.util.Collection;

/**
 * A variable that can be drawn again elsewhere on the diagram through its shadows.
 */
public interface IShadowable {
    Collection<OMShadow> getShadows();

    /**
     * Adds the shadow to the variable's elements.
     */
    void addShadow(OMShadow shadow);
}
