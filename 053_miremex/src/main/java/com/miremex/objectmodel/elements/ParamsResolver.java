package com.miremex.objectmodel.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the values an element gives to the parameters of the agent type it embeds.
 */
public class ParamsResolver {

    private final List<OMParamValue> paramValues = new ArrayList<>();

    public List<OMParamValue> getParamValues() {
        return paramValues;
    }
}
