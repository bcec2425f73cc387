package com.miremex.objectmodel.elements.experiment;

/**
 * Custom experiment of a model.
 */
public class CustomExperiment extends Experiment implements OMCustomExperiment {

    private String importText;
    @Override public String getImportText() { return importText; }
    public void setImportText(String importText) { this.importText = importText; }
    private String code;
    @Override public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    private String additionalCode;
    @Override public String getAdditionalCode() { return additionalCode; }
    public void setAdditionalCode(String additionalCode) { this.additionalCode = additionalCode; }
}
