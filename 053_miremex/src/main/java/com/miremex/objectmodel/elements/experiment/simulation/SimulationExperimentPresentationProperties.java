package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;

/**
 * How the window of a simulation experiment is shown: its title, the speed of a real-time run and
 * the developer panel, besides zoom and execution mode.
 */
public class SimulationExperimentPresentationProperties extends ExperimentPresentationProperties {

    private double realTimeScale = 1;

    public double getRealTimeScale() { return realTimeScale; }
    public void setRealTimeScale(double realTimeScale) { this.realTimeScale = realTimeScale; }

    {
        setEnableDeveloperPanel(false);
    }
}
