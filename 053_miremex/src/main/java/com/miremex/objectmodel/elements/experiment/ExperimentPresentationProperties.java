/*
 * Holds the display settings of an experiment's window: zoom and panning, execution mode, title
 * and developer panel. Only zoom and execution mode are declared by
 * OMExperimentPresentationProperties, so code holding that interface type cannot reach the title
 * or panel accessors.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
/**
 * How the window of an experiment is shown: whether the user may zoom and pan it.
 */
public class ExperimentPresentationProperties implements OMExperimentPresentationProperties {

    private boolean enableZoomAndPanning = true;

    @Override public boolean isEnableZoomAndPanning() { return enableZoomAndPanning; }
    @Override public void setEnableZoomAndPanning(boolean enableZoomAndPanning) { this.enableZoomAndPanning = enableZoomAndPanning; }
    /**
     * Runs start in realTimeScaled mode unless this is changed.
     */
    private ExecutionModeEnum executionMode = ExecutionModeEnum.realTimeScaled;
    @Override public ExecutionModeEnum getExecutionMode() { return executionMode; }
    @Override public void setExecutionMode(ExecutionModeEnum executionMode) { this.executionMode = executionMode; }

    // The title of the experiment's window and its developer panel.
    private String title = "";
    /**
     * By default the developer panel is enabled but hidden at start, and the title starts empty.
     */
    private boolean enableDeveloperPanel = true;
    private boolean showDeveloperPanelOnStart;
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isEnableDeveloperPanel() { return enableDeveloperPanel; }
    public void setEnableDeveloperPanel(boolean enableDeveloperPanel) { this.enableDeveloperPanel = enableDeveloperPanel; }
    public boolean isShowDeveloperPanelOnStart() { return showDeveloperPanelOnStart; }
    public void setShowDeveloperPanelOnStart(boolean showDeveloperPanelOnStart) { this.showDeveloperPanelOnStart = showDeveloperPanelOnStart; }
}
