package com.miremex.objectmodel.elements.experiment;

/**
 * How the window of an experiment is shown.
 */
public interface OMExperimentPresentationProperties {

    boolean isEnableZoomAndPanning();

    void setEnableZoomAndPanning(boolean enableZoomAndPanning);
}
