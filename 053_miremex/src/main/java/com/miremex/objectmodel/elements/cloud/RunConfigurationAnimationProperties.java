/*
 * Holds a run configuration's animation settings as mutable fields with plain getters and setters,
 * none validated. By default it runs in scaled real time at scale 1 with zoom and panning on, the
 * developer panel off and not shown on start, and stopNever false.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;

/**
 * How a run configuration shows its animation: speed, zoom, developer panel, when it stops.
 */
public class RunConfigurationAnimationProperties implements OMRunConfigurationAnimationProperties {
    /**
     * These defaults are the ones a new RunConfiguration gets, since it builds this object with
     * new.
     */
    private ExecutionModeEnum executionMode = ExecutionModeEnum.realTimeScaled;
    /**
     * 1 by default; the setter takes any double, zero and negatives included.
     */
    private double realTimeScale = 1;
    private boolean enableZoomAndPanning = true;
    /**
     * Booleans without an initialiser start false.
     */
    private boolean enableDeveloperPanel;
    private boolean showDeveloperPanelOnStart;
    private boolean stopNever;

    @Override public ExecutionModeEnum getExecutionMode() { return executionMode; }
    public void setExecutionMode(ExecutionModeEnum executionMode) { this.executionMode = executionMode; }
    @Override public double getRealTimeScale() { return realTimeScale; }
    public void setRealTimeScale(double realTimeScale) { this.realTimeScale = realTimeScale; }
    @Override public boolean isEnableZoomAndPanning() { return enableZoomAndPanning; }
    public void setEnableZoomAndPanning(boolean enable) { this.enableZoomAndPanning = enable; }
    @Override public boolean isEnableDeveloperPanel() { return enableDeveloperPanel; }
    public void setEnableDeveloperPanel(boolean enable) { this.enableDeveloperPanel = enable; }
    @Override public boolean isShowDeveloperPanelOnStart() { return showDeveloperPanelOnStart; }
    public void setShowDeveloperPanelOnStart(boolean show) { this.showDeveloperPanelOnStart = show; }
    @Override public boolean isStopNever() { return stopNever; }
    public void setStopNever(boolean stopNever) { this.stopNever = stopNever; }
}
