package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An event of an agent type: an action done on a timeout, at a rate or on a condition.
 */
public interface OMEvent extends OMAbstractGraphicalElement {

    EventTriggerTypeEnum getTriggerType();

    void setTriggerType(EventTriggerTypeEnum triggerType);

    String getAction();

    void setAction(String action);
}
