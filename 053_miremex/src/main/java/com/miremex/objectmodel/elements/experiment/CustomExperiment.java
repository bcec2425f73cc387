package com.miremex.objectmodel.elements.experiment;

/**
 * Custom experiment of a model.
 */
public class CustomExperiment extends Experiment implements OMCustomExperiment {

    private String code;
    @Override public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
