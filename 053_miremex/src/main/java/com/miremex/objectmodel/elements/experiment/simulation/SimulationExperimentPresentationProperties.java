package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;

/**
 * How the window of a simulation experiment is shown: its title, the speed of a real-time run and
 * the developer panel, besides zoom and execution mode.
 */
public class SimulationExperimentPresentationProperties extends ExperimentPresentationProperties {

    private String title = "";
    private double realTimeScale = 1;
    private boolean enableDeveloperPanel;
    private boolean showDeveloperPanelOnStart;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public double getRealTimeScale() { return realTimeScale; }
    public void setRealTimeScale(double realTimeScale) { this.realTimeScale = realTimeScale; }
    public boolean isEnableDeveloperPanel() { return enableDeveloperPanel; }
    public void setEnableDeveloperPanel(boolean enable) { this.enableDeveloperPanel = enable; }
    public boolean isShowDeveloperPanelOnStart() { return showDeveloperPanelOnStart; }
    public void setShowDeveloperPanelOnStart(boolean show) { this.showDeveloperPanelOnStart = show; }
}
