package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A local variable block of an action chart.
 */
public interface OMLocalVariable extends OMAbstractActionElement {

    /**
     * @return the Java type of the variable
     */
    String getType();

    /** @return whether the variable is final */
    boolean isConstant();

    /** @return the code of the initial value (empty: the type's default) */
    String getInitialValue();
}
