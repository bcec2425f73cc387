package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.references.IReference;

import java.util.List;

/**
 * An element giving values to the parameters of an agent type (an embedded agent, an experiment).
 */
public interface IParameterized {

    List<? extends OMParamValue> getParamValues();

    /**
     * @return the parameter values given by parameter name
     */
    List<OMParamNameValue> getParamNameValues();

    IReference<?> getContextDatabaseTableReference();
}
