/*
 * An experiment that adds one more block of user code, marked with CodeField and labelled "Code",
 * to everything Experiment already holds.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * Custom experiment of a model.
 */
public class CustomExperiment extends Experiment implements OMCustomExperiment {

    @CodeField
    @Property("Code")
    private String code;
    @Override public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
