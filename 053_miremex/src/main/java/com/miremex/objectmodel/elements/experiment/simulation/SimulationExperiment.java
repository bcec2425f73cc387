package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.experiment.Experiment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simulation experiment of a model.
 */
public class SimulationExperiment extends Experiment implements OMSimulationExperiment, IParameterized {

    // Whether the experiment starts its run without showing its initial screen.
    private boolean bypassInitialScreen;

    public boolean isBypassInitialScreen() { return bypassInitialScreen; }
    public void setBypassInitialScreen(boolean bypass) { this.bypassInitialScreen = bypass; }

    private final SimulationExperimentPresentationProperties presentationProperties = new SimulationExperimentPresentationProperties();

    @Override
    public SimulationExperimentPresentationProperties getPresentationProperties() {
        return presentationProperties;
    }

    /**
     * @return whether the model runs scaled to real time (the presentation's execution mode)
     */
    public boolean isRealTimeMode() {
        return presentationProperties.getExecutionMode() == ExecutionModeEnum.realTimeScaled;
    }

    private final Map<String, ParamValue> paramValuesByName = new HashMap<>();

    /**
     * @return a value for each parameter of the root agent type, in the order of the parameters:
     *         the value given, or a value holding null (the default) for a parameter given none
     */
    public List<ParamValue> getParamValues() {
        return ParamValue.valuesOf(this, getActiveObjectClass(), paramValuesByName);
    }

    /**
     * @return none: the experiment gives its root's parameters their values by parameter
     */
    @Override
    public List<OMParamNameValue> getParamNameValues() {
        return List.of();
    }
}
