package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;

/**
 * How a run configuration shows its animation: speed, zoom, developer panel, when it stops.
 */
public interface OMRunConfigurationAnimationProperties {
    ExecutionModeEnum getExecutionMode();
    double getRealTimeScale();
    boolean isEnableZoomAndPanning();
    boolean isEnableDeveloperPanel();
    boolean isShowDeveloperPanelOnStart();
    boolean isStopNever();
}
