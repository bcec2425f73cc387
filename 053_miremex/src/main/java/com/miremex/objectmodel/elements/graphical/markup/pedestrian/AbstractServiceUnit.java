/*
 * Holds, for a service unit, whether it overrides the queue choice policy, which policy it uses,
 * and code strings for manual and priority queue choice. Every accessor stores or returns its
 * field as given.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A service of a group of services, with the way pedestrians choose its queue.
 */
public abstract class AbstractServiceUnit extends AbstractMarkup implements OMAbstractServiceUnit {
    /**
     * A primitive, so it defaults to false; the policy and the two code strings stay null until
     * set.
     */
    private boolean overrideQueueChoicePolicy;
    private ServiceQueueChoicePolicyEnum queueChoicePolicy;
    /**
     * Both choice fields hold code as strings and are annotated as code fields; nothing here
     * checks them or ties them to the chosen policy.
     */
    @CodeField
    @Property("Manual Queue Choice")
    private String manualQueueChoice;
    @CodeField
    @Property("Queue Priority Choice")
    private String queuePriorityChoice;
    @Override public boolean isOverrideQueueChoicePolicy() { return overrideQueueChoicePolicy; }
    public void setOverrideQueueChoicePolicy(boolean overrideQueueChoicePolicy) { this.overrideQueueChoicePolicy = overrideQueueChoicePolicy; }
    @Override public ServiceQueueChoicePolicyEnum getQueueChoicePolicy() { return queueChoicePolicy; }
    public void setQueueChoicePolicy(ServiceQueueChoicePolicyEnum queueChoicePolicy) { this.queueChoicePolicy = queueChoicePolicy; }
    @Override public String getManualQueueChoice() { return manualQueueChoice; }
    public void setManualQueueChoice(String manualQueueChoice) { this.manualQueueChoice = manualQueueChoice; }
    @Override public String getQueuePriorityChoice() { return queuePriorityChoice; }
    public void setQueuePriorityChoice(String queuePriorityChoice) { this.queuePriorityChoice = queuePriorityChoice; }
}
