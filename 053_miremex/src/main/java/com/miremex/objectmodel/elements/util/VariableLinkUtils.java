package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

/**
 * What a control linked to a variable needs to know about the variable.
 */
public final class VariableLinkUtils {

    private VariableLinkUtils() {
    }

    /**
     * @return the Java type of the variable's value (system-dynamics variables hold doubles)
     */
    public static String getVariableType(OMVariable variable) {
        String type = variable.getType();
        return type == null || type.trim().isEmpty() ? "double" : type;
    }

    /**
     * @return whether the variable is an array over dimensions (a hyper-array)
     */
    public static boolean isVariableHyperArray(OMVariable variable) {
        return variable instanceof OMDynamicVariable && !((OMDynamicVariable) variable).getDimensionReferences().isEmpty();
    }
}
