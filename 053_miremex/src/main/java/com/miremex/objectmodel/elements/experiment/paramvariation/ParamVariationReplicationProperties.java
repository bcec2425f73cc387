package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.ReplicationProperties;

/**
 * How many times a parameter-variation experiment runs each set of parameter values; with a varying number
 * of replications, the expression whose confidence decides when enough were run.
 */
public class ParamVariationReplicationProperties extends ReplicationProperties {

    private String expressionForConfidenceComputation;

    public String getExpressionForConfidenceComputation() { return expressionForConfidenceComputation; }
    public void setExpressionForConfidenceComputation(String expressionForConfidenceComputation) { this.expressionForConfidenceComputation = expressionForConfidenceComputation; }
}
