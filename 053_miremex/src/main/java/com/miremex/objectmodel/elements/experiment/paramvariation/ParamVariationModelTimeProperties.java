package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * When the runs of a parameter-variation experiment start and stop: besides the stop time or date, the
 * conditions that end a run as soon as one of them holds.
 */
public class ParamVariationModelTimeProperties extends ExperimentModelTimeProperties {

    private final List<ConditionBase> additionalStopConditions = new ArrayList<>();

    public List<ConditionBase> getAdditionalStopConditions() { return additionalStopConditions; }
}
