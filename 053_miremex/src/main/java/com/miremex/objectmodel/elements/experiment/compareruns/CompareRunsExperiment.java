package com.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Compare Runs experiment of a model.
 */
public class CompareRunsExperiment extends Experiment implements OMCompareRunsExperiment {

    // the parameters the user sets before each run, with the values of the next run
    private final ParameterValuesStore<Parameter, CodeValue> parameterValuesStore = new ParameterValuesStore<>();
    public ParameterValuesStore<Parameter, CodeValue> getParameterValuesStore() { return parameterValuesStore; }

    /**
     * @return a value for each parameter of the root agent type, in the order of the parameters: the
     *         value kept in the store, or a value holding null (the default) for a parameter given none
     */
    public List<ParamValue> getParamValues() {
        List<ParamValue> values = new ArrayList<>();
        ActiveObjectClass root = getActiveObjectClass();
        if (root == null) {
            return values;
        }
        for (Parameter parameter : root.getParameters()) {
            values.add(new ParamValue(this, parameter, parameterValuesStore.getParameterValue(parameter)));
        }
        return values;
    }

    private final CompareRunsPresentationProperties presentationProperties = new CompareRunsPresentationProperties();
    @Override public CompareRunsPresentationProperties getPresentationProperties() { return presentationProperties; }

    {
        setSnapshotFileName("");
    }

}
