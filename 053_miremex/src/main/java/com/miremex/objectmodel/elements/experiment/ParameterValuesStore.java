package com.miremex.objectmodel.elements.experiment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values an experiment gives the parameters of its top-level agent, in the parameters' order.
 *
 * @param <P> the kind of parameters
 * @param <V> the kind of values
 */
public class ParameterValuesStore<P, V> {

    private final Map<P, V> parametersAndValues = new LinkedHashMap<>();

    public Map<P, V> getParametersAndValues() {
        return parametersAndValues;
    }

    /** @return the value kept for the parameter, or null */
    public V getParameterValue(P parameter) {
        return parametersAndValues.get(parameter);
    }
}
