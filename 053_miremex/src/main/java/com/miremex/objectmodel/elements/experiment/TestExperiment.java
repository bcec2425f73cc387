/*
 * Holds a test experiment's settings: a reference to a simulation experiment and two code strings,
 * one for before start and one for before stop. The code strings carry @CodeField and @Property,
 * so metadata code can reach them by property name.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * Test experiment of a model.
 */
public class TestExperiment extends Experiment implements OMTestExperiment {

    /**
     * No default is created, so this stays null until setSimulationReference is called.
     */
    private OMClassReference<OMSimulationExperiment> simulationReference;
    /**
     * Both code strings start null, unlike OptimizationExperiment's objective code, which starts
     * empty.
     */
    @CodeField
    @Property("On Before Start Code")
    private String onBeforeStartCode;
    @CodeField
    @Property("On Before Stop Code")
    private String onBeforeStopCode;

    @Override public OMClassReference<OMSimulationExperiment> getSimulationReference() { return simulationReference; }
    public void setSimulationReference(OMClassReference<OMSimulationExperiment> simulationReference) { this.simulationReference = simulationReference; }
    @Override public String getOnBeforeStartCode() { return onBeforeStartCode; }
    public void setOnBeforeStartCode(String onBeforeStartCode) { this.onBeforeStartCode = onBeforeStartCode; }
    @Override public String getOnBeforeStopCode() { return onBeforeStopCode; }
    public void setOnBeforeStopCode(String onBeforeStopCode) { this.onBeforeStopCode = onBeforeStopCode; }
}
