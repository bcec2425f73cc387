/*
 * Extends the raw IReference with a compound name and a typed variable getter.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

/**
 * A reference to a variable.
 */
public interface OMVariableReference extends IReference {

    String getCompoundName();
    OMVariable getVariable();
    boolean isResolved();
}
