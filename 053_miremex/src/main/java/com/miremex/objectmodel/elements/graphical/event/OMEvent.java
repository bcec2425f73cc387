package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.codegen.IEngineClassPresenter;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.TimeUnits;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * An event of an agent type: an action done on a timeout, at a rate or on a condition.
 */
public interface OMEvent extends OMAbstractGraphicalElement, IEngineClassPresenter {

    EventTriggerTypeEnum getTriggerType();

    void setTriggerType(EventTriggerTypeEnum triggerType);

    String getAction();

    void setAction(String action);

    EventTimeoutModeEnum getMode();
    /** @return the condition of a condition event */
    String getCondition();
    /** @return the rate of a rate event */
    ICodeUnitValue<?, com.miremex.objectmodel.elements.units.RateUnits> getRate();
    ICodeUnitValue<?, TimeUnits> getTimeout();
    OMRecurringEventProperties getTimeoutEventProperties();
}
