/*
 * Holds a pedestrian service group's queue choice settings: whether the policy is overridden,
 * which policy applies, and code strings for the manual and priority policies, plus the service
 * colour. All are plain fields with getters and setters, and ServiceWithLine inherits every one of
 * them.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A group of pedestrian service points; the area markup inside it belongs to the services.
 */
public class Services extends AbstractMarkup implements OMServices {

    /**
     * False by default. The policy below is stored independently of this flag; nothing in this
     * class ties the two together.
     */
    private boolean overrideQueueChoicePolicy;
    /**
     * Null until set; no default policy is chosen here.
     */
    private ServiceQueueChoicePolicyEnum queueChoicePolicy;

    @Override public boolean isOverrideQueueChoicePolicy() { return overrideQueueChoicePolicy; }
    public void setOverrideQueueChoicePolicy(boolean overrideQueueChoicePolicy) { this.overrideQueueChoicePolicy = overrideQueueChoicePolicy; }
    @Override public ServiceQueueChoicePolicyEnum getQueueChoicePolicy() { return queueChoicePolicy; }
    public void setQueueChoicePolicy(ServiceQueueChoicePolicyEnum queueChoicePolicy) { this.queueChoicePolicy = queueChoicePolicy; }
    /**
     * Annotated as a code field and exposed as the Manual Queue Choice property; the code is
     * stored as a raw string, null until set.
     */
    @CodeField
    @Property("Manual Queue Choice")
    private String manualQueueChoice;
    @Override public String getManualQueueChoice() { return manualQueueChoice; }
    public void setManualQueueChoice(String manualQueueChoice) { this.manualQueueChoice = manualQueueChoice; }
    /**
     * Handled like the manual choice, for the code giving a queue's priority under the priority
     * policy.
     */
    @CodeField
    @Property("Queue Priority Choice")
    private String queuePriorityChoice;
    @Override public String getQueuePriorityChoice() { return queuePriorityChoice; }
    public void setQueuePriorityChoice(String queuePriorityChoice) { this.queuePriorityChoice = queuePriorityChoice; }
    /**
     * Nullable colour of the services, null until set.
     */
    private Integer serviceColor;
    public Integer getServiceColor() { return serviceColor; }
    public void setServiceColor(Integer serviceColor) { this.serviceColor = serviceColor; }
}
