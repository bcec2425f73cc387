package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

/**
 * The values a parameter-variation experiment gives a parameter, listed by the user one per run.
 */
public interface OMFreeformParamValue extends OMAbstractModelElement {

    /**
     * @return the parameter of the experiment's root agent type the values are for
     */
    OMParameter getParameter();
}
