package com.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

/**
 * Compare Runs experiment of a model.
 */
public class CompareRunsExperiment extends Experiment implements OMCompareRunsExperiment {

    // the parameters the user sets before each run, with the values of the next run
    private final ParameterValuesStore<Parameter, CodeValue> parameterValuesStore = new ParameterValuesStore<>();
    public ParameterValuesStore<Parameter, CodeValue> getParameterValuesStore() { return parameterValuesStore; }
}
