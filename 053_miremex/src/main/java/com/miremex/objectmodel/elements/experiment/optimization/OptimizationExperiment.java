/*
 * Holds an optimization experiment's settings: a store of values per parameter, the objective
 * direction and its function code, the lists of constraints and requirements, and the model-time
 * and replication properties. The format methods name a condition's code property after its
 * current index in its list, so these names change when items are removed or reordered.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ParameterValuesStore;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.ReplicationProperties;

import java.util.ArrayList;
import java.util.List;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * Optimization experiment of a model.
 */
public class OptimizationExperiment extends MultipleRunsExperiment implements OMOptimizationExperiment {

    /**
     * An entry's value finds its own key by scanning this store for itself, and it returns null
     * unless its parent is an optimization experiment.
     */
    private final ParameterValuesStore<Parameter, OptimizationExperimentParamValue> parameterValuesStore = new ParameterValuesStore<>();
    @Override public ParameterValuesStore<Parameter, OptimizationExperimentParamValue> getParameterValuesStore() { return parameterValuesStore; }

    // what the optimizer seeks: the objective's extreme
    private ObjectiveEnum objective = ObjectiveEnum.MINIMIZE;
    /**
     * Starts as an empty string, not null.
     */
    @CodeField
    @Property("Objective Function Code")
    private String objectiveFunctionCode = "";
    public ObjectiveEnum getObjective() { return objective; }
    public void setObjective(ObjectiveEnum objective) { this.objective = objective; }
    public String getObjectiveFunctionCode() { return objectiveFunctionCode; }
    public void setObjectiveFunctionCode(String objectiveFunctionCode) { this.objectiveFunctionCode = objectiveFunctionCode; }

    private final List<Constraint> constraints = new ArrayList<>();
    private final List<Requirement> requirements = new ArrayList<>();
    public List<Constraint> getConstraints() { return constraints; }
    public List<Requirement> getRequirements() { return requirements; }

    private final OptimizationModelTimeProperties modelTimeProperties = new OptimizationModelTimeProperties();
    private final ReplicationProperties replicationProperties = new ReplicationProperties();
    @Override public OptimizationModelTimeProperties getModelTimeProperties() { return modelTimeProperties; }
    public ReplicationProperties getReplicationProperties() { return replicationProperties; }

    /**
     * @return the name of the code property the constraint's expression is, as code fields find it
     *         ("Constraint " and its index)
     */
    public String formatPropertyNameForConstraint(Constraint constraint) {
        // Uses indexOf, so a constraint not in the list gives "Constraint -1"; the third
        // constraint gives "Constraint 2".
        return "Constraint " + constraints.indexOf(constraint);
    }

    public String formatPropertyNameForRequirement(Requirement requirement) {
        // Same scheme as for constraints, but indexed in the requirements list, so the first
        // constraint and the first requirement both use index 0.
        return "Requirement " + requirements.indexOf(requirement);
    }

    public String formatPropertyNameForStopCondition(ConditionBase condition) {
        // The index comes from the model-time properties' stop-condition list, not from the
        // constraint or requirement lists.
        return "Stop Condition " + modelTimeProperties.getAdditionalStopConditions().indexOf(condition);
    }
}
