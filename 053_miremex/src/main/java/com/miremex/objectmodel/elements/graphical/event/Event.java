package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * An event of an agent type.
 */
public class Event extends AbstractGraphicalElement implements OMEvent {

    private EventTriggerTypeEnum triggerType = EventTriggerTypeEnum.timeout;
    private String action = "";

    @Override
    public EventTriggerTypeEnum getTriggerType() {
        return triggerType;
    }

    @Override
    public void setTriggerType(EventTriggerTypeEnum triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }
}
