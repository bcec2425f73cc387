/*
 * The window settings every experiment exposes through its interface: whether zoom and panning are
 * on, and the execution mode.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
/**
 * How the window of an experiment is shown.
 */
public interface OMExperimentPresentationProperties {

    boolean isEnableZoomAndPanning();

    void setEnableZoomAndPanning(boolean enableZoomAndPanning);

    ExecutionModeEnum getExecutionMode();

    void setExecutionMode(ExecutionModeEnum executionMode);
}
