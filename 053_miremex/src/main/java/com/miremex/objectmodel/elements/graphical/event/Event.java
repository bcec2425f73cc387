/*
 * Event of an agent type. A trigger type picks timeout, rate or condition, and each kind has its
 * own field: a timeout with a mode and recurrence settings, a rate, or a condition. The action
 * code applies to every kind. Fields of the kinds not chosen stay stored, so switching the trigger
 * keeps their values.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.TimeUnits;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * An event of an agent type.
 */
public class Event extends AbstractGraphicalElement implements OMEvent {

    /**
     * With this default and mode occuresOnce, a new event is a one-shot timeout whose timeout
     * value is still null.
     */
    private EventTriggerTypeEnum triggerType = EventTriggerTypeEnum.timeout;
    /**
     * Starts as an empty string, like condition, while rate and timeout start null.
     */
    @CodeField
    @Property("Action")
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

    /**
     * The rate is a code value measured in RateUnits, with its value type left open.
     */
    @CodeField
    @Property("Rate")
    private ICodeUnitValue<?, com.miremex.objectmodel.elements.units.RateUnits> rate;
    @Override public ICodeUnitValue<?, com.miremex.objectmodel.elements.units.RateUnits> getRate() { return rate; }
    public void setRate(ICodeUnitValue<?, com.miremex.objectmodel.elements.units.RateUnits> rate) { this.rate = rate; }
    @CodeField
    @Property("Condition")
    private String condition = "";
    @Override public String getCondition() { return condition; }
    public void setCondition(String condition) { this.condition = condition; }
    /**
     * The mode is only stored here; nothing in this class ties it to the trigger type.
     */
    private EventTimeoutModeEnum mode = EventTimeoutModeEnum.occuresOnce;
    @Override public EventTimeoutModeEnum getMode() { return mode; }
    public void setMode(EventTimeoutModeEnum mode) { this.mode = mode; }
    @CodeField
    @Property("Timeout")
    private ICodeUnitValue<?, TimeUnits> timeout;
    @Override public ICodeUnitValue<?, TimeUnits> getTimeout() { return timeout; }
    public void setTimeout(ICodeUnitValue<?, TimeUnits> timeout) { this.timeout = timeout; }

    /**
     * Final and created with the event, so getTimeoutEventProperties never returns null;
     * recurrence is changed through the returned object.
     */
    private final RecurringEventProperties timeoutEventProperties = new RecurringEventProperties();
    @Override public RecurringEventProperties getTimeoutEventProperties() { return timeoutEventProperties; }
}
