package com.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;

/**
 * How the window of a compare-runs experiment is shown: its title and the developer panel.
 */
public class CompareRunsPresentationProperties extends ExperimentPresentationProperties {

    private String title = "";
    private boolean enableDeveloperPanel;
    private boolean showDeveloperPanelOnStart;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isEnableDeveloperPanel() { return enableDeveloperPanel; }
    public void setEnableDeveloperPanel(boolean enableDeveloperPanel) { this.enableDeveloperPanel = enableDeveloperPanel; }
    public boolean isShowDeveloperPanelOnStart() { return showDeveloperPanelOnStart; }
    public void setShowDeveloperPanelOnStart(boolean showDeveloperPanelOnStart) { this.showDeveloperPanelOnStart = showDeveloperPanelOnStart; }
}
