package com.miremex.objectmodel.elements.experiment;

/**
 * How many times an experiment runs the model with the same parameter values: a fixed number of
 * replications per iteration, or between a minimum and a maximum until the mean is known to the
 * confidence level within the error percent.
 */
public class ReplicationProperties {

    private boolean useReplication;
    private boolean fixedReplicationsNumber = true;
    private int replicationPerIteration = 3;
    private int minimumReplication = 3;
    private int maximumReplication = 10;
    private ReplicationConfidenceLevelEnum confidenceLevel = ReplicationConfidenceLevelEnum.LEVEL_80;
    private double errorPercent = 0.5;

    public boolean isUseReplication() { return useReplication; }
    public void setUseReplication(boolean useReplication) { this.useReplication = useReplication; }
    public boolean isFixedReplicationsNumber() { return fixedReplicationsNumber; }
    public void setFixedReplicationsNumber(boolean fixedReplicationsNumber) { this.fixedReplicationsNumber = fixedReplicationsNumber; }
    public int getReplicationPerIteration() { return replicationPerIteration; }
    public void setReplicationPerIteration(int replicationPerIteration) { this.replicationPerIteration = replicationPerIteration; }
    public int getMinimumReplication() { return minimumReplication; }
    public void setMinimumReplication(int minimumReplication) { this.minimumReplication = minimumReplication; }
    public int getMaximumReplication() { return maximumReplication; }
    public void setMaximumReplication(int maximumReplication) { this.maximumReplication = maximumReplication; }
    public ReplicationConfidenceLevelEnum getConfidenceLevel() { return confidenceLevel; }
    public void setConfidenceLevel(ReplicationConfidenceLevelEnum confidenceLevel) { this.confidenceLevel = confidenceLevel; }
    public double getErrorPercent() { return errorPercent; }
    public void setErrorPercent(double errorPercent) { this.errorPercent = errorPercent; }
}
